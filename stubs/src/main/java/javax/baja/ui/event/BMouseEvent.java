// Stand-in for the host framework: a mouse event in a widget.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BMouseEvent extends BInputEvent
{
  public BMouseEvent() { this(0, null, 0, 0, 0, 0, false); }
  public BMouseEvent(int id, BWidget widget, int modifiers, double x, double y, int clickCount, boolean popupTrigger)
  {
    super(id, widget, modifiers);
    this.x = x; this.y = y; this.clickCount = clickCount; this.popupTrigger = popupTrigger;
  }

  public double getX() { return x; }
  public double getY() { return y; }
  public int getClickCount() { return clickCount; }
  public boolean isPopupTrigger() { return popupTrigger; }

  private final double x, y;
  private final int clickCount;
  private final boolean popupTrigger;
}
