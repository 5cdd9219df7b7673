package com.tridium.bql;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import javax.baja.sys.Type;

/**
 * Caches of public methods and aggregate fields per class, filled on first use and never cleared.
 */
public class FunctionUtil
{
  /**
   * Given a cls, load all its functions into a map of names to methods.
   */
  public static void loadFunctions(Class cls, boolean staticOnly)
  {
    // Loading runs under the map lock so concurrent first calls build each class map once.
    synchronized (classToMethodMap)
    {
      // The outer key is the boxed staticOnly flag; both maps are created in the static block, so
      // this is never null.
      HashMap classMap = (HashMap)classToMethodMap.get(staticOnly);
      HashMap methodMap = (HashMap)classMap.get(cls);

      // If methodMap is not null, then the class functions were
      // already loaded, return.
      if (methodMap != null) return;

      methodMap = new HashMap();

      // load methods
      Method[] methods = cls.getMethods();
      for (int i = 0; i < methods.length; i++)
      {
        Method method = methods[i];
        // With staticOnly true only static methods are kept; with it false only instance methods
        // are kept, not all of them.
        if ((((method.getModifiers() & Modifier.STATIC) != 0) || !staticOnly) &&
            (((method.getModifiers() & Modifier.STATIC) == 0) || staticOnly))
        {
          String methodName = methods[i].getName();

          ArrayList methodList = (ArrayList)methodMap.get(methodName);
          if (methodList == null)
          {
            methodList = new ArrayList();
            methodMap.put(methodName, methodList);
          }

          // add the method
          methodList.add(method);
        }
      }

      // add this map to the class-to-method map
      classMap.put(cls, methodMap);
    }
  }

  /**
   * Given a class a function name, and a list of parameter types
   *   find a matching method (function) signature.  Returns null
   *   if no matching function name or signature is found.
   */
  public static Method getFunction(Class cls, String methodName, Class[] actualParams, boolean staticOnly)
  {
    loadFunctions(cls, staticOnly);

    HashMap methodMap = null;
    // The lookup also takes the lock because the HashMaps are shared and not thread-safe.
    synchronized (classToMethodMap)
    {
      HashMap classMap = (HashMap)classToMethodMap.get(staticOnly);
      methodMap = (HashMap)classMap.get(cls);
    }

    // the cls has no functions loaded
    if (methodMap == null) return null;

    // find the first method that has matching parameters
    //   accounting for variables assigned up the class hierarchy
    //   and not the parsed type (primitive types are cast to object)

    ArrayList list = (ArrayList)methodMap.get(methodName);
    if (list == null) return null;

    // The first matching overload in list order wins, and that order follows Class.getMethods,
    // which Java does not specify.
    for (int i = 0; i < list.size(); i++)
    {
      Method method = (Method)list.get(i);

      Class[] formalParams = method.getParameterTypes();

      // function to test is valid if
      //   number of args are equal
      //   AND
      //   formal params are equal or assignable from the type of actual params
      if (formalParams.length != actualParams.length)
        // continue to the next function
        continue;
      for (int j = 0; j < formalParams.length; j++)
      {
        // Actual classes come from getClass, so a primitive formal parameter never matches and
        // that overload is skipped.
        if (actualParams[j] == null || formalParams[j].isAssignableFrom(actualParams[j]) == false)
        {
          // this function is not valid
          method = null;
          break;
        }
      }

      // Note: if method is null, this is because the function signature is invalid
      // We should continue to the next function and examine it.

      // We found a function that matches the method and formal params
      if (method != null) return method;
    }

    return null;
  }

  /**
   * Given an aggregate name and a class, return a field that represents
   * the agregate definition of the agg. name.
   * Returns null if the agg. def cannot be found.
   */
  public static Field getAggregateDef(Class cls, String fieldName)
  {
    // Lookup lower-cases the name to match the keys stored by loadFields.
    loadFields(cls);

    HashMap clsFieldMap = null;
    synchronized (fieldMap)
    {
      clsFieldMap = (HashMap)fieldMap.get(cls);
    }

    // the cls has no field definitions loaded
    if (clsFieldMap == null) return null;

    // get the field definition
    // Note: BQL identifiers (field names) are case-insensitive

    Field field = (Field)clsFieldMap.get(fieldName.toLowerCase());
    return field;
  }

  /**
   * Given a class cls, load all its fields into a map of names to fields.
   */
  public static void loadFields(Class cls)
  {
    synchronized (fieldMap)
    {
      HashMap clsFieldMap = (HashMap)fieldMap.get(cls);

      // If clsFieldMap is not null, then the class fields were
      // already loaded, return.
      if (clsFieldMap != null) return;

      clsFieldMap = new HashMap();

      // load fields
      Field[] fields = cls.getFields();
      for (int i = 0; i < fields.length; i++)
      {
        Field field = fields[i];
        // Only public static final Type[] fields count as aggregate definitions.
        if (((field.getModifiers() & Modifier.STATIC) != 0) &&
            ((field.getModifiers() & Modifier.FINAL) != 0) &&
            ((field.getModifiers() & Modifier.PUBLIC) != 0) &&
            field.getType().isArray() &&
            field.getType().getComponentType().equals(Type.class))
        {
          // remember fields are used by default like BQL, case-insensitive
          String fieldName = field.getName().toLowerCase();

          // add the fieds to the field map
          clsFieldMap.put(fieldName, field);
        }
      }

      // add this field map to the fieldMap hashmap
      fieldMap.put(cls, clsFieldMap);
    }
  }

  /**
   * a map to map class to map (<code>classToMethodMap</code>
   * to map class to method map (<code>methodMap</code>.
   */
  private static HashMap classToMethodMap = new HashMap();
  static
  {
    // Preset both flag entries so getting either key never yields null.
    classToMethodMap.put(Boolean.TRUE, new HashMap());
    classToMethodMap.put(Boolean.FALSE, new HashMap());
  }

  /**
   * a field map from class to fields if they are aggregate definitions
   * all field names are lower case.
   */
  private static HashMap fieldMap = new HashMap();
}
