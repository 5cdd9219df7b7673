// Stand-in for the host framework: asks the daemon for the link.cfg settings (path and link modes).
package com.tridium.platform.daemon.message;

public class GetLinkCfgMessage extends XmlResponseMessage
{
  public GetLinkCfgMessage() { super("linkcfg", "GET"); }
}
