// Stand-in for the host framework: tells the daemon to read its licence files again.
package com.tridium.platform.daemon.message;

public class ReloadLicenseMessage extends XmlResponseMessage
{
  public ReloadLicenseMessage() { super("reloadLicenses", "POST"); }
}
