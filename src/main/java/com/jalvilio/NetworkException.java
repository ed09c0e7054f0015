/*
 * A final IOException subtype that can carry a message, letting catch blocks tell it apart from
 * other I/O errors.
 */
package com.jalvilio;

import java.io.IOException;

public final class NetworkException extends IOException
{
  private static final long serialVersionUID = 2158560246948994524L;

  public NetworkException()
  {
  }

  public NetworkException(String message)
  {
    super(message);
  }
}
