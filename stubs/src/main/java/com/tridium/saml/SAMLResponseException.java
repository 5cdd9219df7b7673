// Stand-in for the host framework: a SAML response that is missing, malformed or fails a check.
package com.tridium.saml;

public class SAMLResponseException extends SAMLException
{
  public SAMLResponseException(String message) { super(message); }
}
