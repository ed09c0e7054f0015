/*
 * Factory that the registry calls to obtain a new AuthScheme for a registered name.
 */
package com.jalvilio;

public abstract interface AuthSchemeProvider
{
  public abstract AuthScheme create();
}
