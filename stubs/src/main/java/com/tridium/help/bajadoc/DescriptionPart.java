// Stand-in for the host framework: bajadoc model, one piece of a doc description.
package com.tridium.help.bajadoc;

public class DescriptionPart
{
  private DescriptionPart(String text) { this.text = text; }

  /** A description of one plain text part; null or empty text gives no parts. */
  public static DescriptionPart[] makeBasicText(String text)
  {
    if (text == null || text.isEmpty()) return new DescriptionPart[0];
    return new DescriptionPart[] { new DescriptionPart(text) };
  }


  static String toText(DescriptionPart[] parts)
  {
    StringBuilder s = new StringBuilder();
    if (parts != null) for (DescriptionPart p : parts) s.append(p.text);
    return s.toString();
  }

  public String toString() { return text; }

  private final String text;
}
