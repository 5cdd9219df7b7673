// Stand-in for the host framework: sets a system property of this runtime.
package com.tridium.nre.util;

public final class SystemPropertiesUtil
{
  public static boolean setSystemProperty(String key, String value) { System.setProperty(key, value); return true; }

  private SystemPropertiesUtil() {}
}
