// Stand-in for the host framework: sets the runtime's memory pools (MB); with no sizes, back to their defaults.
package com.tridium.platform.daemon.message;

public class UpdateNreMemoryMessage extends XmlResponseMessage
{
  public UpdateNreMemoryMessage() { super("nreMemory?reset=true", "POST"); }

  public UpdateNreMemoryMessage(int version, int heapSpace, int metaSpace, int ramDisk, int codeCache, int system)
  {
    super("nreMemory?version=" + version + "&heapSpace=" + heapSpace + "&metaSpace=" + metaSpace + "&ramDisk=" + ramDisk
      + "&codeCache=" + codeCache + (version >= 2 ? "&system=" + system : ""), "POST");
  }
}
