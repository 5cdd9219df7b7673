// Stand-in for the host framework: an event of a window (opened, closing).
package javax.baja.ui.event;

public class BWindowEvent extends BWidgetEvent
{
  public BWindowEvent() {}
  public BWindowEvent(int id, javax.baja.ui.BWidget window) { super(id, window); }
}
