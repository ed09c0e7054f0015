/*
 * A Container that also exposes a status line as a Schema.
 */
package com.jalvilio;

public abstract interface Context2 extends Container
{
  public abstract Schema getStatusLine();
}
