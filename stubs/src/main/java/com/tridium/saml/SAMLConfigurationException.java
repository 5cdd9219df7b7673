// Stand-in for the host framework: a SAML sign-on that the station's settings do not allow (e.g. an unknown prototype).
package com.tridium.saml;

public class SAMLConfigurationException extends SAMLException
{
  public SAMLConfigurationException(String message) { super(message); }
}
