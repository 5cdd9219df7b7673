// Stand-in for the host framework: a failed SAML sign-on step; its generic message is the first line of the detail.
package com.tridium.saml;

public class SAMLException extends Exception
{
  public SAMLException(String message) { super(message); }
  public SAMLException(String message, Throwable cause) { super(message, cause); }

  /** The message shown to the user, without the detail that may name the cause. */
  public String getGenericErrorMessage()
  {
    String m = getMessage();
    return m == null ? getClass().getSimpleName() : m.split("\n", 2)[0];
  }
}
