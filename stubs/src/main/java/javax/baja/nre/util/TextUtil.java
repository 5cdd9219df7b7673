// Stand-in for the host framework: string helpers.
package javax.baja.nre.util;

public class TextUtil
{
  /** Splits at every separator; empty pieces are kept. */
  public static String[] split(String s, char sep)
  {
    return s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
  }

  public static String padLeft(String s, int width)
  {
    StringBuilder b = new StringBuilder();
    for (int i = s.length(); i < width; i++) b.append(' ');
    return b.append(s).toString();
  }

  public static String padRight(String s, int width)
  {
    StringBuilder b = new StringBuilder(s);
    while (b.length() < width) b.append(' ');
    return b.toString();
  }

  public static String capitalize(String s)
  {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  /** Splits at every separator and trims each piece. */
  public static String[] splitAndTrim(String s, char sep)
  {
    String[] parts = split(s, sep);
    for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
    return parts;
  }

  public static String decapitalize(String s)
  {
    return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static String truncate(String s, int max) { return s == null || s.length() <= max ? s : s.substring(0, max); }

  private TextUtil() {}

  /** Two lower-case hex digits of the byte. */
  public static String byteToHexString(byte b) { return String.format("%02x", b & 0xff); }
  /** "outValue" gives "Out Value". */
  public static String toFriendly(String s)
  {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (i == 0) c = Character.toUpperCase(c);
      else if (Character.isUpperCase(c) && !Character.isUpperCase(s.charAt(i - 1))) b.append(' ');
      b.append(c);
    }
    return b.toString();
  }

  /** s with every occurrence of from replaced by to. */
  public static String replace(String s, String from, String to) { return s.replace(from, to); }
}
