// Stand-in for the host framework: a slider between a minimum and a maximum. It lays its track out over its width
// (one pixel a unit when it has no width), with a thumb 8 wide.
package javax.baja.ui;

import javax.baja.gx.RectGeom;
import javax.baja.ui.enums.BOrientation;

public class BSlider extends BWidget
{
  public void setMin(double v) { min = v; layoutTrack(); }
  public void setMax(double v) { max = v; layoutTrack(); }
  public void setIncrement(double v) { increment = v; }
  public void setValue(double v) { value = v; }
  public double getMin() { return min; }
  public double getMax() { return max; }
  public double getIncrement() { return increment; }
  public double getValue() { return value; }
  public void setOrientation(BOrientation o) { orientation = o; }
  public boolean isHorizontal() { return orientation == BOrientation.horizontal; }

  public void setPreferredSize(double width, double height) { super.setPreferredSize(width, height); layoutTrack(); }

  private void layoutTrack()
  {
    realSize = max - min;
    viewSize = getWidth() > thumb.width ? (int)(getWidth() - thumb.width) : (int)realSize;
    track.set(0, 0, viewSize + thumb.width, thumb.height);
  }

  protected RectGeom track = new RectGeom(0, 0, 0, 16);
  protected RectGeom thumb = new RectGeom(0, 0, 8, 16);
  /** Where in the thumb the mouse took it. */
  protected double thumbPoint;
  protected double realSize;
  protected int viewSize;

  private double min, max = 100, increment = 1, value;
  private BOrientation orientation = BOrientation.horizontal;
}
