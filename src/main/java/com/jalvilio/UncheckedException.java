/*
 * A RuntimeException subtype, so throwing it needs no throws clause; a message is optional.
 */
package com.jalvilio;

public final class UncheckedException extends RuntimeException
{
  private static final long serialVersionUID = -7288819855864183578L;

  public UncheckedException()
  {
  }

  public UncheckedException(String message)
  {
    super(message);
  }
}
