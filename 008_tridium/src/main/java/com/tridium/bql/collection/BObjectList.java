/*
 * Reads every object from a cursor into a list at construction, keeping that cursor's context, and
 * then serves them by index, as arrays, through new cursors over the same list, or wrapped as a
 * table.
 */
package com.tridium.bql.collection;

import com.tridium.collection.BListTable;

import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;
import javax.baja.sys.IterableCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A list of the objects read from a cursor.
 */
public class BObjectList
  extends BObject
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObjectList.class);

/*- Java Fields -*/

  private final ArrayList<BIObject> list;
  private final Context context;

/*- Constructors -*/

  public BObjectList(Cursor<? extends BIObject> c)
  {
    this.context = c.getContext();
    list = new ArrayList<BIObject>(16);
    while(c.next())
      list.add(c.get());
  }

/*- Methods -*/

  public Cursor<? extends BIObject> cursor() {
    return new ObjectListCursor(list, context);
  }

  public int size() {
    return list.size();
  }

  public BObject get(int index) {
    return (BObject)list.get(index);
  }

  public BObject[] list() {
    return list.toArray(new BObject[list.size()]);
  }

  public BObject[] list(BObject[] in) {
    return list.toArray(in);
  }

  public BITable<? extends BIObject> toTable() {
    // Wrapped in a BListTable and then a BObjectTable, which derives columns from the objects'
    // common type when first asked.
    return new BObjectTable((BITable)new BListTable(list));
  }

  private static class ObjectListCursor
    implements IterableCursor<BIObject>
  {
    public ObjectListCursor(ArrayList<? extends BIObject> list, Context context)
    {
      this.list = list;
      this.context = context;
      this.index = -1;
    }

    public Context getContext()
    {
      return context;
    }

    /**
     * The index starts at -1 and climbs to size, then stays there. Example with two objects: true,
     * true, then false on every later call; an empty list returns false at once.
     */
    public boolean next()
    {
      int size = list.size();
      if (index == size) return false;
      return (++index) != size;
    }

    public BIObject get()
    {
      return (BIObject)list.get(index);
    }

    public void close()
    {
      // Moving the index to size makes every later next return false.
      index = list.size();
    }

    private final ArrayList<? extends BIObject> list;
    private final Context context;
    private int index;

  }

}
