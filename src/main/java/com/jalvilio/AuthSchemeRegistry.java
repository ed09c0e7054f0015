/*
 * Keeps providers keyed by lower-cased scheme name and creates a new scheme on each lookup; both
 * methods lock the registry.
 */
package com.jalvilio;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class AuthSchemeRegistry
{
  private final Map schemes = new LinkedHashMap();

  public final synchronized void register(String name, AuthSchemeProvider provider)
  {
    // English-locale lower-casing makes "Basic" and "BASIC" one key; registering a name again
    // replaces the earlier provider.
    this.schemes.put(name.toLowerCase(Locale.ENGLISH), provider);
  }

  public final synchronized AuthScheme getScheme(String name, ParameterSet params)
  {
    if (name == null)
      throw new IllegalArgumentException("Name may not be null");
    AuthSchemeProvider provider = (AuthSchemeProvider)this.schemes.get(name.toLowerCase(Locale.ENGLISH));
    // An unknown name throws instead of returning null.
    if (provider != null)
      return provider.create();
    else
      throw new IllegalStateException("Unsupported authentication scheme: " + name);
  }
}
