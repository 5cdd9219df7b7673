// Stand-in for the host framework: an authentication client that answers with fixed credentials.
package com.tridium.authn;

import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BIUserCredentials;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BIObject;

public class SimpleAuthenticationClient implements AuthenticationClient
{
  public SimpleAuthenticationClient(BUsernameAndPassword credentials) { this.credentials = credentials; }

  public boolean usesDefaultPassword() { return credentials.getPassword().isDefault(); }
  public boolean isSecure() { return false; }
  public BIUserCredentials requestUsername(AuthenticationRealm realm) { return credentials; }
  /** The credentials, when they are of the kind the scheme asks for (its seed's); else none, which cancels the login. */
  public BICredentials requestInformation(AuthenticationRealm realm, String schemeName, int step, BIObject seedInfo)
  {
    return seedInfo == null || seedInfo.getClass().isInstance(credentials) ? credentials : null;
  }

  private final BUsernameAndPassword credentials;
}
