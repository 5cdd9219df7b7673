// Stand-in for the host framework: a table cursor; subclasses move to the next row and make the row.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Context;

public abstract class AbstractTableCursor<T extends BIObject> implements TableCursor<T>
{
  protected AbstractTableCursor(BITable<T> table) { this.table = table; }

  protected abstract boolean advanceCursor();
  public abstract Row<T> row();

  public boolean next() { return !closed && advanceCursor(); }
  public T get() { return row().rowObject(); }
  public Context getContext() { return null; }
  public BITable<T> getTable() { return table; }
  public void close() { closed = true; }

  private final BITable<T> table;
  private boolean closed;
}
