package com.tridium.bql.collection;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.Row;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;

/**
 * BqlRow is one row of a table: the row object and the table it belongs to.
 */
public class BqlRow<T extends BIObject>
  implements Row<T>
{
  public BqlRow(BITable<T> table, BIObject rowObject)
  {
    this.table = table;
    this.rowObject = rowObject;
  }

  @SuppressWarnings("unchecked")
  public T rowObject() { return (T)rowObject; }

  public BITable<T> getTable() { return table; }

  /** A BQL column computes the cell from the row object. */
  public BIObject cell(Column column)
  {
    return column instanceof BqlColumn ? ((BqlColumn)column).get((BObject)rowObject) : null;
  }

  private final BITable<T> table;
  private final BIObject rowObject;
}
