// Stand-in for the host framework: byte array helpers.
package javax.baja.nre.util;

public final class ByteArrayUtil
{
  public static byte[] hexStringToBytes(String s)
  {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; ++i) b[i] = (byte)Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  private ByteArrayUtil() {}

  /** Two lower-case hex digits a byte, no separators. */
  public static String toHexString(byte[] b)
  {
    if (b == null) return "null";
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
    return s.toString();
  }
}
