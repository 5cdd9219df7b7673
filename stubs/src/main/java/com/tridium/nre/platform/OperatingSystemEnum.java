// Stand-in for the host framework: the operating systems the host runs on.
package com.tridium.nre.platform;

import java.util.Locale;

public enum OperatingSystemEnum
{
  qnx, linux, windows, mac;

  public static boolean isOS(OperatingSystemEnum os)
  {
    String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    return name.startsWith(os.name()) || (os == mac && name.contains("os x"));
  }
}
