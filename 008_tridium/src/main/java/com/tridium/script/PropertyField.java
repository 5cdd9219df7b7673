/*
 * Adapts a single slot Property to the script field contract, answering name, display name, type,
 * value, flags and facets by delegating to the BComplex passed as target. Because it holds only
 * the Property, one instance can serve many targets, which is why it reports itself reusable.
 */
package com.tridium.script;

import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/**
 * PropertyField
 *
 */
public class PropertyField
  implements ScriptField
{                                          

//////////////////////////////////////////////////////////////////////////
// Construction
//////////////////////////////////////////////////////////////////////////     

  public PropertyField(Property prop) 
  {
    this.prop = prop;
  }             
  
  public Property getProperty() { return prop; }

//////////////////////////////////////////////////////////////////////////
// ScriptField
//////////////////////////////////////////////////////////////////////////     

  public String  scriptName() { return prop.getName(); }
  
  public String scriptDisplayName(Object target, Context cx) 
  {
    // With no target there is no instance to ask, so the property's default display name is used.
    if( target != null )
      return ((BComplex) target).getDisplayName(prop, cx );
    else
      return prop.getDefaultDisplayName(cx);
  }
  
  public boolean isProperty() { return true; }
  
  public boolean isReusable() { return true; }
  
  public Class scriptType() { return prop.getType().getTypeClass(); }
  
  public Object scriptGet(Object target, Context cx)
    throws Exception
  {    
    BComplex complex = (BComplex)target;
    // A frozen property is used directly on the target; otherwise the slot is looked up again by
    // name, since the held Property may have come from another instance. If the target has no slot
    // of that name, the result is null here, 0 for flags and BFacets.NULL for facets.
    if (prop.isFrozen()) return complex.get(prop);
    Property p = complex.getProperty(prop.getName());
    if (p != null) return complex.get(p);
    return null;
  }
                                                    
  public int scriptFlags(Object target) 
  {
    BComplex complex = (BComplex)target;
    if (prop.isFrozen()) return complex.getFlags(prop);
    Property p = complex.getProperty(prop.getName());
    if (p != null) return complex.getFlags(p);
    return 0;
  }
  
  public BFacets scriptFacets(Object target)
  {
    BComplex complex = (BComplex)target;
    if (prop.isFrozen()) return complex.getSlotFacets(prop);
    Property p = complex.getProperty(prop.getName());
    if (p != null) return complex.getSlotFacets(p);
    return BFacets.NULL;
  }
  
//////////////////////////////////////////////////////////////////////////
// Fields
//////////////////////////////////////////////////////////////////////////     

  private Property prop;  
  
}
