package com.tridium.saml.attributes;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A text user property (full name, language, email or cell phone number): the attribute's first value.
 */
public class BSAMLStandardUserProperty
  extends BSAMLUserProperty
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLStandardUserProperty.class);
}
