// Stand-in for the host framework: byte-array helpers of the drivers.
package com.tridium.driver.util;

public final class DrByteArrayUtil
{
  /** The first len bytes as hex pairs separated by spaces. */
  public static String toString(byte[] b, int len)
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < len && i < b.length; i++) s.append(i == 0 ? "" : " ").append(String.format("%02x", b[i] & 0xff));
    return s.toString();
  }

  private DrByteArrayUtil() {}
}
