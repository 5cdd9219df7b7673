// Stand-in for the host framework: asks the daemon for its password rules.
package com.tridium.platform.daemon.message;

public class GetPasswordStrengthMessage extends XmlResponseMessage
{
  public GetPasswordStrengthMessage() { super("passwordStrength", "GET"); }
}
