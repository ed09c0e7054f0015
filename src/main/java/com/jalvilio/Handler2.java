/*
 * A Processor that also processes a Context2 and may fail with ValidationException.
 */
package com.jalvilio;

import org.apache.http.protocol.HttpContext;

public abstract interface Handler2 extends Processor
{
  public abstract void process(Context2 context, HttpContext executionContext)
    throws ValidationException;
}
