// Stand-in for the host framework: a widget gained or lost the focus.
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BFocusEvent extends BInputEvent
{
  public static final int FOCUS_LOST = 1005;

  public BFocusEvent() { this(0, null, false); }
  public BFocusEvent(int id, BWidget widget, boolean temporary) { super(id, widget, 0); this.temporary = temporary; }

  public boolean isTemporary() { return temporary; }

  private final boolean temporary;
}
