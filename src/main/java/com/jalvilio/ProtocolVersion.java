/*
 * HTTP protocol version with shared constants for 0.9, 1.0 and 1.1; forVersion returns these
 * instead of allocating when it can.
 */
package com.jalvilio;

import java.io.Serializable;

public final class ProtocolVersion extends org.apache.http.ProtocolVersion
  implements Serializable
{
  private static ProtocolVersion HTTP_0_9;
  public static final ProtocolVersion HTTP_1_0;
  public static final ProtocolVersion HTTP_1_1;
  private static final long serialVersionUID = -5856653513894415344L;

  static
  {
    HTTP_1_0 = new ProtocolVersion(1, 0);
    HTTP_1_1 = new ProtocolVersion(1, 1);
    HTTP_0_9 = new ProtocolVersion(0, 9);
  }

  private ProtocolVersion(int major, int minor)
  {
    // The protocol name is always "HTTP".
    super("HTTP", major, minor);
  }

  @Override
  public final org.apache.http.ProtocolVersion forVersion(int major, int minor)
  {
    ProtocolVersion result = this;
    // Asking for this object's own version returns it; for example, HTTP_1_1.forVersion(1, 0)
    // returns HTTP_1_0, while forVersion(2, 0) builds a new instance.
    if ((major != this.major) || (minor != this.minor))
    {
      if (major == 1)
      {
        if (minor == 0)
          return HTTP_1_0;
        if (minor == 1)
          return HTTP_1_1;
      }
      result = ((major == 0) && (minor == 9)) ? HTTP_0_9 : new ProtocolVersion(major, minor);
    }
    return result;
  }
}
