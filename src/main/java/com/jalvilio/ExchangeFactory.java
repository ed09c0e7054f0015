/*
 * Creates an Exchange from a Protocol within an HTTP context.
 */
package com.jalvilio;

import org.apache.http.protocol.HttpContext;

public abstract interface ExchangeFactory
{
  public abstract Exchange create(Protocol protocol, HttpContext context);
}
