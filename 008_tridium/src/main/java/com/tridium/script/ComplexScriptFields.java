/*
 * Extends the class-level field table of ScriptFields with the slot properties of one BComplex, so
 * a script sees both introspected members and the object's current properties. Lookups and
 * listings are computed on each call against the target passed in, while the inherited map stays
 * shared for the class.
 */
package com.tridium.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.baja.sys.BComplex;
import javax.baja.sys.Property;

/**
 * ComplexScriptFields
 *
 */
public class ComplexScriptFields
  extends ScriptFields
{                                          

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////     

  public ComplexScriptFields(Class cls)
  {
    super(cls);
  }             

//////////////////////////////////////////////////////////////////////////
// ScriptFields
//////////////////////////////////////////////////////////////////////////     

  public ScriptField getField(Object target, String name)
  {
    BComplex complex = (BComplex)target;
    
    // check for property
    Property prop = complex.getProperty(name);
    // A property wins over an introspected member of the same name; only when the target has no
    // such property does the lookup fall back to the shared map.
    if (prop == null) return super.getField(target, name);
    return new PropertyField(prop);              
  }       
  
  public ScriptField[] getFields(Object target, boolean operatorOnly)
  {
    // add properties
    BComplex complex = (BComplex)target;
    // Cloning keeps this instance's properties out of the shared class map; a property whose name
    // matches an introspected entry replaces it in the copy only.
    HashMap temp = (HashMap)scriptFields.clone();
    Property[] props = complex.getPropertiesArray();
    for(int i=0; i<props.length; ++i)
      temp.put(props[i].getName(), new PropertyField(props[i]));
    
    // get all fields
    if( !operatorOnly )
      return (ScriptField[]) temp.values().toArray(new ScriptField[temp.size()]);
      
    // only include fields with the operator flag (0x100)
    ArrayList opFields = new ArrayList(temp.size());
    for(Iterator i=temp.values().iterator(); i.hasNext();)
    {
      ScriptField field = (ScriptField)i.next();
      int flags = field.scriptFlags(target);
      if( (flags & 0x100) != 0 )
        opFields.add(field);
    } 
    
    return (ScriptField[]) opFields.toArray(new ScriptField[opFields.size()]); 
  }       
  
}
