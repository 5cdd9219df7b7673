// Stand-in for the host framework: asks the daemon how it authenticates users (an element with an "auth" child).
package com.tridium.platform.daemon.message;

public class AuthenticationInfoMessage extends XmlResponseMessage
{
  public AuthenticationInfoMessage() { super("authInfo", "GET"); }
}
