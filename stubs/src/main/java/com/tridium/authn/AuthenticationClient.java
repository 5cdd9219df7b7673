// Stand-in for the host framework: the client side that supplies credentials when a realm asks.
package com.tridium.authn;

import javax.baja.security.AuthenticationRealm;
import javax.baja.security.BICredentials;
import javax.baja.security.BIUserCredentials;
import javax.baja.sys.BIObject;

public interface AuthenticationClient
{
  boolean isSecure();
  BIUserCredentials requestUsername(AuthenticationRealm realm);
  BICredentials requestInformation(AuthenticationRealm realm, String schemeName, int step, BIObject seedInfo);
}
