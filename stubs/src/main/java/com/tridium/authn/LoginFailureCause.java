// Stand-in for the host framework: why a login failed.
package com.tridium.authn;

public enum LoginFailureCause
{
  FIPS_PASSWORD_LENGTH("The password is too short for FIPS mode"),
  invalidCredentials("Invalid username or password"),
  sessionExpired("Your session has expired"),
  SSO_FAILURE("Single sign-on failed");

  LoginFailureCause(String text) { this.text = text; }
  public String getDefaultFailureMessage() { return text; }
  private final String text;

  /** The "web" lexicon key of the text. */
  public String getLexiconKey() { return "loginFailure." + name(); }
}
