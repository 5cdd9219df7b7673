// Stand-in for the host framework: why a login failed or a session was closed; its text is the
// "web" lexicon key "loginFailure.<name>".
package com.tridium.authn;

public enum LoginFailureCause
{
  invalidCredentials, sessionExpired;

  public String getLexiconKey() { return "loginFailure." + name(); }
}
