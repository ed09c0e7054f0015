/*
 * A read-only pair of a name string and a value string.
 */
package com.jalvilio;

public abstract interface NameValue
{
  public abstract String getName();

  public abstract String getValue();
}
