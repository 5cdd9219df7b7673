// Stand-in for the host framework: one row of a table.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface Row<T extends BIObject>
{
  T rowObject();
  BITable<T> getTable();
  /** The value of the row in the column, or null when the column cannot read it. */
  default BIObject cell(Column column) { return null; }
}
