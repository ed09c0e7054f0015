/*
 * Checked exception that can carry an optional message and a cause.
 */
package com.jalvilio;

public class ChainedException extends Exception
{
  private static final long serialVersionUID = -5437299376222011036L;

  public ChainedException()
  {
  }

  public ChainedException(String message)
  {
    super(message);
  }

  public ChainedException(String message, Throwable cause)
  {
    super(message);
    // The cause is attached through ExceptionUtil after the message-only super constructor.
    ExceptionUtil.initCause(this, cause);
  }
}
