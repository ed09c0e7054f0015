/*
 * Decides whether an Exchange is accepted within an HTTP context.
 */
package com.jalvilio;

import org.apache.http.protocol.HttpContext;

public abstract interface RequestFilter
{
  public abstract boolean accept(Exchange exchange, HttpContext context);
}
