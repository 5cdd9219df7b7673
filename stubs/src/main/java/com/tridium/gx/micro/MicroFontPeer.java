// Stand-in for the host framework: a font of the micro graphics, as one of the standard PostScript fonts (Helvetica, Times, Courier).
package com.tridium.gx.micro;

import javax.baja.gx.BFont;

public class MicroFontPeer
{
  MicroFontPeer(BFont font) { this.font = font; }

  /** The standard font of the family: serif and Times give Times, mono and Courier give Courier, any other Helvetica. */
  public String getPostScriptName()
  {
    String n = font.getName().toLowerCase();
    boolean b = font.isBold(), i = font.isItalic();
    if (n.contains("times") || n.equals("serif"))
      return "Times-" + (b && i ? "BoldItalic" : b ? "Bold" : i ? "Italic" : "Roman");
    String base = n.contains("courier") || n.contains("mono") ? "Courier" : "Helvetica";
    return b || i ? base + "-" + (b ? "Bold" : "") + (i ? "Oblique" : "") : base;
  }

  private final BFont font;
}
