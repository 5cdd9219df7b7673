// Stand-in for the host framework: the escapes of names (slot names use $xx for other characters).
package com.tridium.util;

import javax.baja.naming.SlotPath;

public final class EscUtil
{
  public static final Slot slot = new Slot();

  public static final class Slot
  {
    public String escape(String s) { return SlotPath.escape(s); }
    public String unescape(String s) { return SlotPath.unescape(s); }
  }

  private EscUtil() {}
}
