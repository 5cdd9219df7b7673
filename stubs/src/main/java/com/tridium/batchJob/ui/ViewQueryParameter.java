// Stand-in for the host framework: escapes a value for a view query parameter ("?name=value;...").
package com.tridium.batchJob.ui;

import java.nio.charset.StandardCharsets;
import javax.baja.sys.BString;

public final class ViewQueryParameter
{
  private ViewQueryParameter() {}

  /** The value's text, each byte outside letters, digits and "-_.~/" as %XX. */
  public static String encode(BString value)
  {
    StringBuilder s = new StringBuilder();
    for (byte b : value.getString().getBytes(StandardCharsets.UTF_8))
    {
      char c = (char)(b & 0xff);
      if (Character.isLetterOrDigit(c) && c < 128 || "-_.~/".indexOf(c) >= 0) s.append(c);
      else s.append('%').append(String.format("%02X", b & 0xff));
    }
    return s.toString();
  }
}
