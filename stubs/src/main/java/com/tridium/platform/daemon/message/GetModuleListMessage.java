// Stand-in for the host framework: asks the daemon for its installed modules.
package com.tridium.platform.daemon.message;

public class GetModuleListMessage extends XmlResponseMessage
{
  public GetModuleListMessage(boolean checksums, boolean details, boolean all, String part)
  {
    super("modules?details=" + details + (part == null ? "" : "&part=" + q(part)), "GET");
  }
}
