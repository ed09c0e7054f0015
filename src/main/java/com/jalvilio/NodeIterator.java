/*
 * An Iterator that can also return the next element typed as ContainerInfo.
 */
package com.jalvilio;

import java.util.Iterator;

public abstract interface NodeIterator extends Iterator
{
  @Override
  public abstract boolean hasNext();

  public abstract ContainerInfo nextNode();
}
