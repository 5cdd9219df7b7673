// Stand-in for the host framework: IP address text helpers.
package com.tridium.nre.util;

public final class IPAddressUtil
{
  public static boolean isIpv6Address(String s) { return s != null && s.indexOf(':') >= 0 && s.matches("[0-9a-fA-F:.%]+"); }

  private IPAddressUtil() {}
}
