// Stand-in for the host framework: an input event of a widget (id, source widget, modifiers).
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.ui.BWidget;

public abstract class BInputEvent extends BSimple
{
  BInputEvent(int id, BWidget widget, int modifiers) { this.id = id; this.widget = widget; this.modifiers = modifiers; }

  public int getId() { return id; }
  public BWidget getWidget() { return widget; }
  public int getModifiers() { return modifiers; }
  public void consume() { consumed = true; }
  public boolean isConsumed() { return consumed; }

  public String encodeToString() { return getClass().getSimpleName() + ":" + id; }
  /**
   * This stub ignores the string and returns this same event, where a Baja BSimple decodes a new
   * instance from it.
   */
  public BObject decodeFromString(String s) { return this; }
  public boolean equals(Object o) { return o == this; }
  public int hashCode() { return System.identityHashCode(this); }

  private final int id;
  private final BWidget widget;
  private final int modifiers;
  private boolean consumed;
}
