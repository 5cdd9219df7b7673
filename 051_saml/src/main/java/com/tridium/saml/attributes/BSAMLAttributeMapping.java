/*
 * Pairs one SAML attribute name with the user property that it fills; the property struct decides
 * how the attribute's values become the value.
 */
package com.tridium.saml.attributes;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Maps the SAML attribute of a name to a user property.
 */
public class BSAMLAttributeMapping
  extends BComponent
{
  public static final Property samlAttributeName = newProperty(0, "", null);
  /**
   * A new mapping starts with a standard text property, and its type selects which user field is
   * set.
   */
  public static final Property userProperty = newProperty(0, new BSAMLStandardUserProperty(), null);

  public String getSAMLAttributeName() { return getString(samlAttributeName); }
  public BSAMLUserProperty getUserProperty() { return (BSAMLUserProperty)get(userProperty); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLAttributeMapping.class);
}
