package com.jalvilio;

public abstract interface ExchangeFactory
{
  /**
   * Builds an Exchange from a Protocol within a given execution context.
   */
  public abstract Exchange create(Protocol protocol, ExecutionContext context);
}
