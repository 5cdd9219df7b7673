// Stand-in for the host framework: the operating systems the runtime knows, and which one this is.
package com.tridium.nre.platform;

public enum OperatingSystemEnum
{
  windows, linux, qnx, other;

  public static OperatingSystemEnum current()
  {
    String os = System.getProperty("os.name", "").toLowerCase();
    return os.startsWith("windows") ? windows : os.startsWith("linux") ? linux : os.startsWith("qnx") ? qnx : other;
  }

  public static boolean isOS(OperatingSystemEnum os) { return current() == os; }
}
