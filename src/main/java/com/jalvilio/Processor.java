/*
 * Contract for a step that handles an Exchange within an HTTP context.
 */
package com.jalvilio;

import org.apache.http.protocol.HttpContext;

public abstract interface Processor
{
  public abstract void handle(Exchange exchange, HttpContext context);
}
