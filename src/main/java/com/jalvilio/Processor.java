package com.jalvilio;

public abstract interface Processor
{
  /**
   * Handles an exchange in its execution context; declares no checked exceptions.
   */
  public abstract void handle(Exchange exchange, ExecutionContext context);
}
