/*
 * Adds random access and derived columns to any table. cursor streams straight from the inner
 * table each time, while get, size and getColumns load all inner rows into a cached list on first
 * use and reuse it after that. Without given columns, the column list is built from the most
 * specific type shared by all loaded objects.
 */
package com.tridium.bql.collection;

import java.util.ArrayList;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BObjectTable.
 *
 */
public class BObjectTable
  extends BObject
  implements BIRandomAccessTable<BIObject>
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObjectTable.class);

/*- Fields -*/

  private ColumnList columns;
  private final BITable<? extends BIObject> inner;
  private ArrayList<Row<? extends BIObject>> list;
  private Type baseType;

/*- Constructors -*/

  public BObjectTable(ColumnList columns, BITable<? extends BIObject> inner)
  {
    // columns may be null; getColumns then derives them from the loaded objects.
    this.columns = columns;
    this.inner = inner;
  }

  public BObjectTable(BITable<? extends BIObject> inner)
  {
    this(null, inner);
  }

/*- Methods -*/

  public TableCursor<BIObject> cursor()
  {
    return new ObjectTableCursor(this, inner.cursor());
  }

  public Row<BIObject> get(int row)
  {
    load();
    // The cached row's object is rewrapped in a new BqlRow bound to this table.
    return new BqlRow<BIObject>(this, list.get(row).rowObject());
  }

  public int size()
  {
    load();
    return list.size();
  }

  public ColumnList getColumns()
  {
    if (columns == null)
    {
      load();
      columns = new TypeColumnList(baseType, null);
    }
    return columns;
  }

  public BFacets getTableFacets()
  {
    return BFacets.NULL;
  }

/*- Private BObjectTable helper methods. -*/

  private void load()
  {
    // Loads at most once, so get and size keep the rows read on first use.
    if (list != null) return;
    TableCursor<?> c = inner.cursor();
    list = new ArrayList<Row<? extends BIObject>>(16);
    baseType = null;
    while(c.next())
    {
      BObject o = (BObject)c.get();
      updateType(o.getType());
      list.add(c.row());
    }
    c.close();
    if (baseType == null)
      baseType = BObject.TYPE;
  }

  /**
   * Climbs the supertype chain of baseType until newType is an instance of it, ending at
   * BObject.TYPE; two direct subtypes of C yield C.
   */
  private void updateType(Type newType)
  {
    if (baseType == null)
      { baseType = newType; return; }

    if (baseType == newType) return;

    while (baseType != BObject.TYPE)
    {
      if (newType.is(baseType))
        return;
      baseType = baseType.getSuperType();
    }
  }

/*- Inner classes -*/

  private static class ObjectTableCursor
    extends AbstractTableCursor<BIObject>
  {

    public ObjectTableCursor(BITable<BIObject> t, TableCursor<? extends BIObject> inner)
    {
      super(t);
      this.inner = inner;
    }

    public Context getContext()
    {
      return inner.getContext();
    }

    public boolean advanceCursor()
    {
      return inner.next();
    }

    public Row<BIObject> row()
    {
      // Rows read through a cursor wrap the inner cursor's current object and bypass the cached
      // list.
      return new BqlRow<BIObject>(getTable(), (BIObject)inner.get());
    }

    final TableCursor<?> inner;

  }
}
