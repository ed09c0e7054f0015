/*
 * Value object for a host, port and scheme. The host keeps its given case for display, while a
 * lower-cased copy drives equals and hashCode, so endpoints that differ only in host case are
 * equal.
 */
package com.jalvilio;

import java.io.Serializable;
import java.util.Locale;

public final class ServerEndpoint
  implements Serializable, Cloneable
{
  private static final long serialVersionUID = -7529410654042457626L;
  private String host;
  private String hostLower;
  private int port;
  private String scheme;

  public ServerEndpoint(String host, int port, String scheme)
  {
    if (host == null)
      throw new IllegalArgumentException("Host name may not be null");
    this.host = host;
    // Host and scheme are both lower-cased with the English locale, so comparisons do not depend
    // on the device locale.
    this.hostLower = host.toLowerCase(Locale.ENGLISH);
    if (scheme != null)
      this.scheme = scheme.toLowerCase(Locale.ENGLISH);
    else
      this.scheme = "http";
    this.port = port;
  }

  public ServerEndpoint(String host, int port)
  {
    this(host, port, null);
  }

  public final String getHost()
  {
    return this.host;
  }

  public final int getPort()
  {
    return this.port;
  }

  public final String getScheme()
  {
    return this.scheme;
  }

  public final String toHostString()
  {
    TextBuilder buffer = new TextBuilder(32);
    buffer.append(this.host);
    // A port of -1 is left out; for example, host "Example.com" with port 8080 gives
    // "Example.com:8080", and with -1 just "Example.com".
    if (this.port != -1)
    {
      buffer.append(':');
      buffer.append(Integer.toString(this.port));
    }
    return buffer.toString();
  }

  @Override
  public final String toString()
  {
    TextBuilder buffer = new TextBuilder(32);
    buffer.append(this.scheme);
    buffer.append("://");
    buffer.append(this.host);
    if (this.port != -1)
    {
      buffer.append(':');
      buffer.append(Integer.toString(this.port));
    }
    return buffer.toString();
  }

  @Override
  public final boolean equals(Object object)
  {
    boolean result = false;
    if (object != null)
    {
      if (this == object)
      {
        result = true;
      }
      else if ((object instanceof ServerEndpoint))
      {
        ServerEndpoint serverEndpoint = (ServerEndpoint)object;
        // The port must match exactly, so -1 and 80 count as different endpoints.
        if ((this.hostLower.equals(serverEndpoint.hostLower)) && (this.port == serverEndpoint.port) && (this.scheme.equals(serverEndpoint.scheme)))
          result = true;
      }
    }
    return result;
  }

  @Override
  public final int hashCode()
  {
    // Combines the same three fields that equals compares, so equal endpoints always get equal
    // hashes.
    return CommonUtil.combineHashObject(CommonUtil.combineHash(CommonUtil.combineHashObject(17, this.hostLower), this.port), this.scheme);
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
