/*
 * A Container that adds a request line and a settable entity body.
 */
package com.jalvilio;

public abstract interface Exchange extends Container
{
  public abstract Protocol getRequestLine();

  public abstract EntityContent getEntityBody();

  public abstract void setEntity(EntityContent entity);
}
