// Stand-in for the host framework: the user's options of text editors; the colour coding gives each kind of segment a colour.
package javax.baja.ui.text;

import javax.baja.gx.BColor;

public final class BTextEditorOptions
{
  public static BTextEditorOptions make() { return INSTANCE; }
  public ColorCoding getColorCoding() { return coding; }

  public static final class ColorCoding
  {
    /** Normal text black, white space and new lines grey, other kinds blue. */
    public BColor getColor(Segment seg)
    {
      if (seg.type == Segment.NORMAL) return BColor.black;
      if (seg.type == Segment.WHITESPACE || seg.type == Segment.NEWLINE) return BColor.gray;
      return BColor.make(0, 0, 255);
    }
  }

  private final ColorCoding coding = new ColorCoding();
  private static final BTextEditorOptions INSTANCE = new BTextEditorOptions();
}
