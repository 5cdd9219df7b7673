// Stand-in for the host framework: paints the text of an editor, each segment in its brush.
package javax.baja.ui.text;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;

public class TextRenderer
{
  public void paintBackground(Graphics g) { g.setBrush(BColor.white); }
  public BBrush getForeground(Segment seg) { return BColor.black.toBrush(); }
}
