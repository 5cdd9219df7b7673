// Stand-in for the host framework: text helpers.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
  /** The parts of s between the separators, trimmed, empty ones kept. */
  public static String[] split(String s, char sep)
  {
    List<String> l = new ArrayList<>();
    int from = 0;
    for (int i; (i = s.indexOf(sep, from)) >= 0; from = i + 1) l.add(s.substring(from, i).trim());
    l.add(s.substring(from).trim());
    return l.toArray(new String[0]);
  }

  public static String truncate(String s, int max) { return s == null || s.length() <= max ? s : s.substring(0, max); }

  private TextUtil() {}

  /** Two lower-case hex digits of the byte. */
  public static String byteToHexString(byte b) { return String.format("%02x", b & 0xff); }
}
