// Stand-in for the host framework: a row of a table over one row object.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public abstract class AbstractRow<T extends BIObject> implements Row<T>
{
  protected AbstractRow(BITable<T> table, T rowObject) { this.table = table; this.rowObject = rowObject; }

  public T rowObject() { return rowObject; }
  public BITable<T> getTable() { return table; }

  /** A row that keeps what this one shows. */
  public abstract Row<T> safeCopy();

  private final BITable<T> table;
  private final T rowObject;
}
