// Stand-in for the host framework: a table of row objects with columns.
package javax.baja.collection;

import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;

public interface BITable<T extends BIObject> extends BIObject
{
  TableCursor<T> cursor();
  ColumnList getColumns();
  BFacets getTableFacets();
}
