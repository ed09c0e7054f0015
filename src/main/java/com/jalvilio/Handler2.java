package com.jalvilio;

public abstract interface Handler2 extends Processor
{
  /**
   * Unlike Processor.handle, this process method may throw ValidationException.
   */
  public abstract void process(Context2 context, ExecutionContext executionContext)
    throws ValidationException;
}
