/*
 * Contract for a message that holds named headers: they can be set, added, appended, looked up
 * singly or as arrays, and iterated, alongside a protocol version and a parameter set.
 */
package com.jalvilio;

public abstract interface Container
{
  public abstract void setHeader(String name, String value);

  public abstract void setHeaders(ContainerInfo[] headers);

  public abstract void addHeader(ContainerInfo header);

  public abstract void appendHeader(String name, String value);

  public abstract ContainerInfo getFirstHeader(String name);

  public abstract ContainerInfo[] getHeaders(String name);

  public abstract ContainerInfo[] getAllHeaders();

  public abstract boolean containsHeader(String name);

  public abstract NodeIterator headerIterator();

  public abstract NodeIterator iterateHeaders(String name);

  public abstract org.apache.http.ProtocolVersion getVersion();

  public abstract void setParams(ParameterSet params);

  public abstract ParameterSet getParams();
}
