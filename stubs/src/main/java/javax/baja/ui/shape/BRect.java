// Stand-in for the host framework: a rectangle shape widget with a fill and a stroke.
package javax.baja.ui.shape;

import javax.baja.gx.BBrush;
import javax.baja.gx.BPen;
import javax.baja.gx.BRectGeom;
import javax.baja.ui.BWidget;

public class BRect extends BWidget
{
  public BRect(BRectGeom geom, BBrush fill, BBrush stroke, BPen pen) { this.geom = geom; setPreferredSize(geom.width(), geom.height()); }

  private final BRectGeom geom;
}
