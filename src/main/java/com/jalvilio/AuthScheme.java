/*
 * Contract for one authentication scheme: it reads a challenge as a ContainerInfo, reports its
 * name, realm and whether it is connection based, and returns a ContainerInfo built from
 * credentials.
 */
package com.jalvilio;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;

public abstract interface AuthScheme
{
  public abstract String getSchemeName();

  public abstract void processChallenge(ContainerInfo challenge)
    throws MalformedChallengeException;

  public abstract String getRealm();

  public abstract boolean isConnectionBased();

  public abstract ContainerInfo authenticate(Credentials credentials, Context2 context)
    throws AuthenticationException;
}
