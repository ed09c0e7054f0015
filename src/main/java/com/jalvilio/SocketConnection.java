/*
 * A ConnectionBase that also reports its local address and port.
 */
package com.jalvilio;

import java.net.InetAddress;

public abstract interface SocketConnection extends ConnectionBase
{
  public abstract int getLocalPort();

  public abstract InetAddress getLocalAddress();
}
