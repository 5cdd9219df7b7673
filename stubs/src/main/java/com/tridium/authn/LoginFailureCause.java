// Stand-in for the host framework: why a login failed.
package com.tridium.authn;

public enum LoginFailureCause
{
  FIPS_PASSWORD_LENGTH("The password is too short for FIPS mode");

  LoginFailureCause(String text) { this.text = text; }
  public String getDefaultFailureMessage() { return text; }
  private final String text;
}
