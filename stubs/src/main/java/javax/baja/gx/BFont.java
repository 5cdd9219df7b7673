// Stand-in for the host framework: a font, made from text such as "bold 12pt Helvetica"; widths are measured by AWT.
package javax.baja.gx;

import java.awt.Font;
import java.awt.font.FontRenderContext;

public final class BFont extends javax.baja.sys.BSimple
{
  public static BFont make(String s)
  {
    BFont f = new BFont();
    StringBuilder name = new StringBuilder();
    for (String t : s.trim().split("\\s+"))
    {
      if (t.equals("bold")) f.bold = true;
      else if (t.equals("italic")) f.italic = true;
      else if (t.equals("underline")) f.underline = true;
      else if (t.matches("[0-9.]+pt")) f.size = Double.parseDouble(t.substring(0, t.length() - 2));
      else name.append(name.length() == 0 ? "" : " ").append(t);
    }
    f.name = name.length() == 0 ? "SansSerif" : name.toString();
    return f;
  }

  private BFont() {}

  public String getName() { return name; }
  public double getSize() { return size; }
  public boolean isBold() { return bold; }
  public boolean isItalic() { return italic; }
  public boolean isUnderline() { return underline; }

  /** The advance width of the text in this font. */
  public double width(String s)
  {
    Font awt = new Font(name, (bold ? Font.BOLD : 0) | (italic ? Font.ITALIC : 0), 1).deriveFont((float)size);
    return awt.getStringBounds(s, new FontRenderContext(null, true, true)).getWidth();
  }

  private String name;
  private double size = 12;
  private boolean bold, italic, underline;

  /** No font: the widget's own. */
  public static final BFont NULL = new BFont();

  // A value of a widget property (040): encoded as the text it is made from.
  public String encodeToString() { return (bold ? "bold " : "") + (italic ? "italic " : "") + size + "pt " + name; }
  public javax.baja.sys.BObject decodeFromString(String s) { return make(s); }
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BFont.class);
}
