/*
 * Exposes a protocol version, a status code and a reason text.
 */
package com.jalvilio;

public abstract interface Protocol
{
  public abstract org.apache.http.ProtocolVersion getVersion();

  public abstract int getStatusCode();

  public abstract String getReason();
}
