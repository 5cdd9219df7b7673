/*
 * Exposes one script field as a table column: each cell is that field's value on the row, read
 * with the context given at construction and converted to a BObject.
 */
package com.tridium.bql.collection;

import com.tridium.bql.expression.ExprEngine;
import com.tridium.script.ScriptField;

import javax.baja.query.BNull;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/**
 * FieldColumn reads one script field (a getter, public field or bit) from each row.
 */
public class FieldColumn
  extends BqlColumn
{
  public FieldColumn(ScriptField field, Context cx)
  {
    this.field = field;
    this.cx = cx;
  }

  public String getName() { return field.scriptName(); }

  /**
   * Uses the caller's context, not the one stored at construction.
   */
  public String getDisplayName(Context cx) { return field.scriptDisplayName(null, cx); }

  public BObject get(BObject row)
  {
    try
    {
      return ExprEngine.toBObject(field.scriptGet(row, cx));
    }
    catch (Exception e)
    {
      return BNull.NULL;
    }
  }

  public int getFlags(BObject row) { return field.scriptFlags(row); }

  public BFacets getFacets(BObject row) { return field.scriptFacets(row); }

  private final ScriptField field;
  private final Context cx;
}
