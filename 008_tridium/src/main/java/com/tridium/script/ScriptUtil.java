/*
 * Finds the ScriptFields table for an object and answers field lookups and listings from it.
 * Tables are built once per type and cached, on the NType for BObject instances and in a
 * class-keyed static map for other objects.
 */
package com.tridium.script;

import com.tridium.sys.schema.NType;

import java.util.HashMap;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;

/**
 * ScriptUtil
 *
 */
public class ScriptUtil
{                                         
//////////////////////////////////////////////////////////////////////////
// API
//////////////////////////////////////////////////////////////////////////      

  public static ScriptField getField(Object o, String name)
  {
    ScriptFields fields = getFields(o);
    return fields.getField(o, name);
  }  
         
  public static ScriptField[] scriptFields(Object o)
  {
    return scriptFields(o, false);
  }
  
  public static ScriptField[] scriptFields(Object o, boolean operatorOnly)
  {
    ScriptFields fields = getFields(o);
    return fields.getFields(o, operatorOnly);
  }
  
//////////////////////////////////////////////////////////////////////////
// Internal
//////////////////////////////////////////////////////////////////////////   
  
  private static ScriptFields getFields(Object o)
  {
    ScriptFields fields = null;
    if (o instanceof BObject)
    {
      NType type = (NType)((BObject)o).getType();
      fields = (ScriptFields)type.getFields();
      if (fields == null)
      {
        // BComplex is tested before BFacets, so an object that is both gets the property-aware
        // table.
        if (o instanceof BComplex)
          fields = new ComplexScriptFields(o.getClass());
        else if (o instanceof BFacets)
          fields = new FacetsScriptFields();
        else
          fields = new ScriptFields(o.getClass());  
        // Stored on the type, the table is reused for every later object of that type.
        type.setFields(fields);
      }
    }
    else
    {
      // Lookup and insert happen under one lock, so each non-BObject class gets a single table in
      // this cache.
      synchronized (nonBCache)
      {
        fields = (ScriptFields)nonBCache.get(o.getClass());
        if (fields == null)
        {                     
          fields = new ScriptFields(o.getClass());
          nonBCache.put(o.getClass(), fields);
        }
      }
    }
    return fields;
  }  
  
//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////        

  private static HashMap nonBCache = new HashMap();
  
}
