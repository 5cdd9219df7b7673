/*
 * Holds columns in insertion order in a list, with a map for lookup by name; each name may appear
 * only once.
 */
package com.tridium.bql.collection;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.sys.BajaRuntimeException;

/**
 * BqlColumnList.
 */
public class BqlColumnList
  implements ColumnList
{

/*- Constructors -*/

  public BqlColumnList()
  {
    this.list = new ArrayList<Column>(5);
    this.table = new HashMap<String, Column>();
  }

  public BqlColumnList(Column column)
  {
    this();
    addColumn(column);
  }

  public BqlColumnList(Column[] columns)
  {
    this.list = new ArrayList<Column>(columns.length);
    this.table = new HashMap<String, Column>();
    for (int i = 0; i < columns.length; i++)
      addColumn(columns[i]);
  }

  public void addColumn(Column column)
  {
    list.add(column);
    table.put(column.getName(), column);
    // A duplicate name leaves the map smaller than the list; both insertions have already been
    // made when the exception is thrown.
    if (list.size() != table.size())
      throw new BajaRuntimeException("Duplicate column: " + column.getName());
  }

/*- Methods -*/

  public int size() {
    return list.size();
  }

  public Column get(int i) {
    return (Column)list.get(i);
  }

  public Column get(String name) {
    // Returns null for an unknown name.
    return (Column)table.get(name);
  }
  
  public int indexOf(String name)
  {
    // Linear scan giving the first position whose name matches, or -1.
    int count = list.size();
    for (int i=0; i<count; i++)
    {
      if(((Column)list.get(i)).getName().equals(name))
        return i;
    }
    return -1;
  }
  
  public Column[] list() {
    return (Column[])list.toArray(new Column[list.size()]);
  }

  private ArrayList list;
  private HashMap table;
}
