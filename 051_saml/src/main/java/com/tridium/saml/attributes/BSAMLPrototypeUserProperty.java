package com.tridium.saml.attributes;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The name of the user prototype that the user takes: the attribute's first value.
 */
public class BSAMLPrototypeUserProperty
  extends BSAMLUserProperty
{
  public BSAMLPrototypeUserProperty()
  {
    setUserPropertyType(BSAMLUserPropertyType.prototypeName);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLPrototypeUserProperty.class);
}
