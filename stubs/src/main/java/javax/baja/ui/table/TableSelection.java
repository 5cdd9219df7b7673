// Stand-in for the host framework: the rows selected in a table; listeners hear each change.
package javax.baja.ui.table;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class TableSelection
{
  public void select(int row) { rows.add(row); changed(); }
  public void deselectAll() { rows.clear(); changed(); }
  public int size() { return rows.size(); }
  /** The first row selected, -1 when none is. */
  public int getRow() { return rows.isEmpty() ? -1 : rows.first(); }
  public void addListener(Runnable r) { listeners.add(r); }

  private void changed() { for (Runnable r : listeners) r.run(); }

  private final TreeSet<Integer> rows = new TreeSet<>();
  private final List<Runnable> listeners = new ArrayList<>();
}
