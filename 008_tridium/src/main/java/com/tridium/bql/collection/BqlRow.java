package com.tridium.bql.collection;

import javax.baja.collection.BITable;
import javax.baja.collection.Row;
import javax.baja.sys.BIObject;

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

  private final BITable<T> table;
  private final BIObject rowObject;
}
