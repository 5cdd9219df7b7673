// Stand-in for the host framework: asks the daemon to reboot its host (forced or not).
package com.tridium.platform.daemon.message;

public class RebootMessage extends XmlResponseMessage
{
  public RebootMessage(boolean force) { super(force ? "reboot?force=true" : "reboot", "GET"); stateChange = true; }
}
