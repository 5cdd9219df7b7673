package com.tridium.saml.attributes;

import com.tridium.saml.SAMLException;

import java.util.List;

import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * A user property that a SAML attribute sets, and how the attribute's values become its value.
 */
public abstract class BSAMLUserProperty
  extends BStruct
{
  public static final Property userPropertyType = newProperty(0, BSAMLUserPropertyType.DEFAULT, null);

  public BSAMLUserPropertyType getUserPropertyType() { return (BSAMLUserPropertyType)get(userPropertyType); }
  public void setUserPropertyType(BSAMLUserPropertyType v) { set(userPropertyType, v); }

  /**
   * Makes the user property's value from the attribute's values: the first value, as text.
   * @throws SAMLException if the values do not give one.
   */
  public BValue makeBValueFromAttribute(List<String> values) throws SAMLException
  {
    return BString.make(firstValue(values));
  }

  /** The first value, which must be there. */
  protected String firstValue(List<String> values) throws SAMLException
  {
    if (values.isEmpty() || values.get(0) == null)
      throw new SAMLException(Lexicon.make("saml").getText("saml.exception.emptyAttribute", getUserPropertyType().getTag()));
    return values.get(0);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSAMLUserProperty.class);
}
