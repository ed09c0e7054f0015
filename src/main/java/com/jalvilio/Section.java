/*
 * A named value holding NameValue items that can be looked up by item name.
 */
package com.jalvilio;

public abstract interface Section
{
  public abstract String getName();

  public abstract String getValue();

  public abstract NameValue[] getItems();

  public abstract NameValue findItem(String name);
}
