/*
 * A header-like element with a name, a path and its parsed sections.
 */
package com.jalvilio;

public abstract interface ContainerInfo
{
  public abstract String getName();

  public abstract String getPath();

  public abstract Section[] getSections();
}
