/*
 * A Context2 that also carries an entity and an expect-continue flag.
 */
package com.jalvilio;

public abstract interface RequestContext extends Context2
{
  public abstract EntityContent getEntity();

  public abstract boolean isExpectContinue();
}
