// Stand-in for the host framework: a set of components marked for a move or copy.
package javax.baja.space;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class Mark
{
  public Mark(BComponent[] values, String[] names) { this.values = values; this.names = names; }

  /** Puts each component into the container under its name (made unique when taken). */
  public void moveTo(BComponent container, Context cx)
  {
    for (int i = 0; i < values.length; ++i)
    {
      if (values[i].getParent() instanceof BComponent) ((BComponent)values[i].getParent()).remove(values[i]);
      String n = names[i];
      container.add(container.getSlot(n) == null ? n : n + "?", values[i], cx);
    }
  }

  private final BComponent[] values;
  private final String[] names;
}
