/*
 * An Iterator that can also return the next element as a String.
 */
package com.jalvilio;

import java.util.Iterator;

public abstract interface StringIterator extends Iterator
{
  @Override
  public abstract boolean hasNext();

  public abstract String nextString();
}
