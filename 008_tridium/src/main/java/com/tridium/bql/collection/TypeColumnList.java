package com.tridium.bql.collection;

import com.tridium.script.PropertyField;
import com.tridium.script.ScriptField;
import com.tridium.script.ScriptUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/**
 * Column list built from the script fields of a type's prototype instance.
 */
public class TypeColumnList implements ColumnList
{

  /**
   * One prototype is built here; columns are built from it later, on first use.
   */
  public TypeColumnList(Type baseType, Context cx)
  {
    this.cx = cx;
    this.prototype = ColumnUtil.makePrototype(baseType);
    this.loaded = false;
  } 

////////////////////////////////////////////////////////////////
// ColumnList
////////////////////////////////////////////////////////////////

  /**
   * Number of columns in the list.
   */
  public synchronized int size()
  {
    load();
    return list.size();
  }
  
  /**
   * Get the column from the list at the specified
   * index position.
   *
   * @throws IndexOutOfBoundsException if the
   *   specified index is out of range.
   */
  public synchronized Column get(int index)
  {
    load();
    return (Column)list.get(index);
  }

  /**
   * Get the column from the list with the specified
   * name, otherwise return null.
   */
  public synchronized Column get(String name)
  {
    // Before any load, each name lookup builds a new column from the prototype's field and leaves
    // the list and table unfilled.
    if (loaded)
      return (Column)table.get(name);
    else
    {
      ScriptField field = ScriptUtil.getField(prototype, name);
      if (field == null) return null;
      if (field instanceof PropertyField)
        return new PropertyColumn(((PropertyField)field).getProperty());
      else
        return new FieldColumn(field, cx);
    }
  }

  /**
   * Get the index of the column with the specified name
   * from the list, otherwise return -1.
   */  
  public synchronized int indexOf(String name)
  {
    load();
    int count = list.size();
    for (int i=0; i<count; i++)
      if (((Column)list.get(i)).getName().equals(name)) return i;
    return -1;
  }
  
  /**
   * List all columns in the list.
   */
  public synchronized Column[] list()
  {
    load();
    return (Column[])list.toArray(new Column[list.size()]);
  }

  /**
   * Rebuilds the list and table from scratch on every call, so size, get(int), indexOf and list
   * each see a freshly built set of columns.
   */
  private synchronized void load()
  {
    list = new ArrayList(32);
    table = new HashMap();
    ScriptField[] fields = ScriptUtil.scriptFields(prototype);
    int count = fields.length;
    for (int i=0; i<count; i++)
    {
      ScriptField field = fields[i];
      if (field.isProperty())
      {
        PropertyColumn col = 
          new PropertyColumn(((PropertyField)field).getProperty());
        list.add(col);
        // On duplicate names both columns stay in the list, but the table keeps only the later
        // one. indexOf then finds the first and get(String) the last.
        table.put(col.getName(), col);
      }
      else
      { 
        FieldColumn col = new FieldColumn(field, cx);
        list.add(col);
        table.put(col.getName(), col);
      }
    }
    loaded = true;      
  }
  
////////////////////////////////////////////////////////////////
// Instance Fields
////////////////////////////////////////////////////////////////  

  Context cx;
  BObject prototype;
  ArrayList list;
  HashMap table;
  boolean loaded;

}
