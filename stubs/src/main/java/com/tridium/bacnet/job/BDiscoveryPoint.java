// Stand-in for the host framework: a BACnet point found by a point discovery: object, property, array index, value and facets.
package com.tridium.bacnet.job;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDiscoveryPoint extends BComponent
{
  public static final Property objectName = newProperty(0, "", null);
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property propertyIdentifier = newProperty(0, "", null);
  public static final Property index = newProperty(0, "", null);
  public static final Property value = newProperty(0, BString.make(""), null);
  public static final Property description = newProperty(0, "", null);
  public static final Property facets = newProperty(0, BFacets.NULL, null);

  public BDiscoveryPoint() {}

  /** The point of the object's property (a property identifier tag), read with the value; an array index only when indexed. */
  public BDiscoveryPoint(String name, BBacnetObjectIdentifier id, String propertyTag, BValue v, BFacets f, boolean indexed)
  {
    setString(objectName, name, null);
    set(objectId, id, null);
    setString(propertyIdentifier, propertyTag, null);
    set(value, v, null);
    set(facets, f, null);
  }

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public String getPropertyIdentifier() { return getString(propertyIdentifier); }
  /** The number of the property identifier. */
  public int getPropertyId() { return BEnumRange.make(BBacnetPropertyIdentifier.TYPE).tagToOrdinal(getPropertyIdentifier()); }
  public String getIndex() { return getString(index); }
  public int getPropertyArrayIndex() { return getIndex().length() > 0 ? Integer.parseInt(getIndex()) : -1; }
  public BValue getValue() { return get(value); }
  public BFacets getFacets() { return (BFacets)get(facets); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscoveryPoint.class);
}
