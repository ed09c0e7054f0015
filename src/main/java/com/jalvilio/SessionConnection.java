/*
 * Extends ConnectionBase with message traffic: attaching a context, waiting with a timeout,
 * sending a RequestContext, receiving into an Exchange and flushing.
 */
package com.jalvilio;

import java.io.IOException;

public abstract interface SessionConnection extends ConnectionBase
{
  public abstract void attach(Context2 context);

  public abstract boolean waitFor(int timeout)
    throws IOException;

  public abstract Exchange getRequest();

  public abstract void send(RequestContext request)
    throws ValidationException, IOException;

  public abstract void receive(Exchange exchange)
    throws ValidationException;

  public abstract void flush()
    throws IOException;
}
