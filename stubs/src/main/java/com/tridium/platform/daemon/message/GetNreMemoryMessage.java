// Stand-in for the host framework: asks the daemon for the runtime's memory pools ("nreMemory", an XML element).
package com.tridium.platform.daemon.message;

public class GetNreMemoryMessage extends XmlResponseMessage
{
  public static GetNreMemoryMessage getInstance() { return new GetNreMemoryMessage(); }
  private GetNreMemoryMessage() { super("nreMemory", "GET"); }
}
