/*
 * Builds a default instance of a type and turns the properties of that instance into a column
 * list. getPropertyColumns depends on makePrototype, so a null prototype yields an empty list.
 */
package com.tridium.bql.collection;

import com.tridium.util.AbstractStubGen;

import javax.baja.collection.ColumnList;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Type;

public class ColumnUtil
{
  /**
   * Create a default instance of the specified type.
   */
  public static BObject makePrototype(Type type)
  {
    BObject prototype = null;
    try
    {
      if (type.isAbstract() || type.isInterface())
      {
        Class klass = AbstractStubGen.getConcreteClass(type.getTypeClass());
        prototype = (BObject)klass.newInstance();
      }
      else
      {
        prototype = type.getInstance();
      }
    }
    catch(AbstractMethodError ame)
    {
      // Retries with each supertype in turn until the type named Object is reached, where the
      // error is rethrown with added context.
      if (!type.getSuperType().getTypeName().equals("Object"))
      {            
        return makePrototype(type.getSuperType());
      }
      throw new AbstractMethodError("Could not generate an instance of an abstract type for a column lookup."+
        "\nThis could be due to a call to an abstract method in an abstract class's constructor.\n"+ame.getMessage());
    }
    catch(Exception e)
    {
      // Other failures are only printed, so the caller gets null.
      e.printStackTrace();
    }
    return prototype;
  }

  /**
   * Build a column list from the properties of a prototype of the type.
   */
  public static ColumnList getPropertyColumns(Type type)
  {
    BqlColumnList list = new BqlColumnList();
    
    BObject p = makePrototype(type);
    // A null or non-complex prototype leaves the list empty.
    if (p instanceof BComplex)
    {
      Property[] props = ((BComplex)p).getPropertiesArray();
      for (int i=0; i<props.length; i++)
        list.addColumn(new PropertyColumn(props[i]));
    }
    
    return list;
  }
  
}
