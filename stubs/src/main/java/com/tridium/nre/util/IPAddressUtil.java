// Stand-in for the host framework: IP address text helpers.
package com.tridium.nre.util;

public final class IPAddressUtil
{
  public static boolean isIpv6Address(String s) { return s != null && s.indexOf(':') >= 0 && s.matches("[0-9a-fA-F:.%]+"); }

  private IPAddressUtil() {}

  /** The four bytes of a dotted IPv4 address. */
  public static byte[] numericStringToByteArray(String s)
  {
    String[] p = s.trim().split("\\.");
    if (p.length != 4) throw new IllegalArgumentException("Not an IPv4 address: " + s);
    byte[] b = new byte[4];
    for (int i = 0; i < 4; ++i)
    {
      int v = Integer.parseInt(p[i]);
      if (v < 0 || v > 255) throw new IllegalArgumentException("Not an IPv4 address: " + s);
      b[i] = (byte)v;
    }
    return b;
  }
}
