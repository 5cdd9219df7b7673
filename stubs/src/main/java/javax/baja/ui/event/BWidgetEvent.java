// Stand-in for the host framework: an event a widget fires (a button pressed, a list changed).
package javax.baja.ui.event;

import javax.baja.ui.BWidget;

public class BWidgetEvent extends BInputEvent
{
  public BWidgetEvent() { this(0, null); }
  public BWidgetEvent(int id, BWidget widget) { super(id, widget, 0); }
}
