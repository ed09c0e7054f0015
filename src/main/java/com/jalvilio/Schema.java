/*
 * Exposes a protocol version, a reason phrase and a version text.
 */
package com.jalvilio;

public abstract interface Schema
{
  public abstract org.apache.http.ProtocolVersion getProtocolVersion();

  public abstract String getReasonPhrase();

  public abstract String getVersionText();
}
