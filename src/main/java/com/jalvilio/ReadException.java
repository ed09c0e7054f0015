/*
 * An IOException subtype whose single constructor requires a message.
 */
package com.jalvilio;

import java.io.IOException;

public final class ReadException extends IOException
{
  private static final long serialVersionUID = -7658940387386078766L;

  public ReadException(String message)
  {
    super(message);
  }
}
