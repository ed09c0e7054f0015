/*
 * A ContainerInfo that also gives a status code and a TextBuilder buffer.
 */
package com.jalvilio;

public abstract interface ResponseSource extends ContainerInfo
{
  public abstract int getStatusCode();

  public abstract TextBuilder getBuffer();
}
