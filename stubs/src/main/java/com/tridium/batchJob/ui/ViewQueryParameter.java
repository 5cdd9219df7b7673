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

  /**
   * The value of an encoded parameter: an instance of the type when the text is a type spec
   * ("module:Name"), its properties set from "prop=value" words after it, else a BValueList of the texts between ';'.
   */
  public static javax.baja.sys.BObject decode(String text)
  {
    java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '%' && i + 2 < text.length()) { b.write(Integer.parseInt(text.substring(i + 1, i + 3), 16)); i += 2; }
      else b.write(c);
    }
    String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
    if (s.matches("\\w+:\\w+( \\w+=\\S*)*"))
    {
      String[] w = s.split(" ");
      javax.baja.sys.BComplex o = (javax.baja.sys.BComplex)javax.baja.util.BTypeSpec.make(w[0]).getResolvedType().getInstance();
      for (int i = 1; i < w.length; i++)
      {
        String name = w[i].substring(0, w[i].indexOf('='));
        try { o.set(name, (javax.baja.sys.BValue)((javax.baja.sys.BSimple)o.get(name)).decodeFromString(w[i].substring(name.length() + 1))); }
        catch (java.io.IOException | RuntimeException e) { throw new IllegalArgumentException("cannot set " + w[i] + " on " + w[0], e); }
      }
      return o;
    }
    java.util.List<BString> l = new java.util.ArrayList<>();
    for (String p : s.split(";")) l.add(BString.make(p));
    return new javax.baja.batchJob.BValueList(l.toArray(new BString[0]));
  }
}
