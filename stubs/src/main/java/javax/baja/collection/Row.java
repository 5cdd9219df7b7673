// Stand-in for the host framework: one row of a table.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface Row<T extends BIObject>
{
  T rowObject();
  BITable<T> getTable();
}
