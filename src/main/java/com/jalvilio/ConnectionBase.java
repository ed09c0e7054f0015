/*
 * Lifecycle contract for a connection: open, close, open and ready checks, and a timeout setting.
 */
package com.jalvilio;

import java.io.IOException;

public abstract interface ConnectionBase
{
  public abstract boolean isOpen();

  public abstract boolean isReady();

  public abstract void setTimeout(int timeout);

  public abstract void close();

  public abstract void open()
    throws IOException;
}
