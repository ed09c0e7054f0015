/*
 * Checked exception built on ChainedException, so a cause passed to the two-argument constructor
 * is attached the same way.
 */
package com.jalvilio;

public class ValidationException extends ChainedException
{
  private static final long serialVersionUID = -2143571074341228994L;

  public ValidationException()
  {
  }

  public ValidationException(String message)
  {
    super(message);
  }

  public ValidationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
