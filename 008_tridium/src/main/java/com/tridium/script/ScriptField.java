package com.tridium.script;

import javax.baja.sys.BFacets;
import javax.baja.sys.Context;

/**
 * ScriptField is one readable field of an object: a property, public field,
 * getter, bit or facet.
 */
public interface ScriptField
{
  String scriptName();

  String scriptDisplayName(Object target, Context cx);

  boolean isProperty();

  boolean isReusable();

  Class scriptType();

  Object scriptGet(Object target, Context cx) throws Exception;

  int scriptFlags(Object target);

  BFacets scriptFacets(Object target);
}
