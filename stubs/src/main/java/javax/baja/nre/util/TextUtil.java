// Stand-in for the host framework: text helpers.
package javax.baja.nre.util;

public final class TextUtil
{
  /** The parts of the text between the separators (empty ones kept), each trimmed. */
  public static String[] splitAndTrim(String s, char sep)
  {
    String[] parts = s.split(java.util.regex.Pattern.quote(String.valueOf(sep)), -1);
    for (int i = 0; i < parts.length; ++i) parts[i] = parts[i].trim();
    return parts;
  }

  private TextUtil() {}
}
