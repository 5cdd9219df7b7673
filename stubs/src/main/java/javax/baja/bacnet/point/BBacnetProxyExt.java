// Stand-in for the host framework: the proxy extension of a BACnet point: the object, property and array index it reads.
package javax.baja.bacnet.point;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetProxyExt extends BProxyExt
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }

  public static final Property propertyId = newProperty(0, BBacnetPropertyIdentifier.presentValue, null);
  public BBacnetPropertyIdentifier getPropertyId() { return (BBacnetPropertyIdentifier)get(propertyId); }

  public static final Property propertyArrayIndex = newProperty(0, -1, null);
  public int getPropertyArrayIndex() { return getInt(propertyArrayIndex); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetProxyExt.class);
}
