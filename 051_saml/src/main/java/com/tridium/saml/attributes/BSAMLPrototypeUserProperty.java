package com.tridium.saml.attributes;

import com.tridium.saml.SAMLException;

import java.util.List;

import javax.baja.sys.BString;
import javax.baja.sys.BValue;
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

  public BValue makeBValueFromAttribute(List<String> values) throws SAMLException
  {
    return BString.make(firstValue(values));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLPrototypeUserProperty.class);
}
