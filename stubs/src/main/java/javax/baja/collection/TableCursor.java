// Stand-in for the host framework: a cursor over the rows of a table.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Cursor;

public interface TableCursor<T extends BIObject> extends Cursor<T>, AutoCloseable
{
  Row<T> row();
  BITable<T> getTable();
  void close();

  /** The value of the current row in the column. */
  default BIObject cell(Column column) { return row().cell(column); }
}
