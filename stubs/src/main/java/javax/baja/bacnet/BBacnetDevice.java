// Stand-in for the host framework: a BACnet device with its config (device object) and the property facts of its object types.
package javax.baja.bacnet;

import java.util.HashMap;
import java.util.Map;

import javax.baja.bacnet.config.BBacnetConfigDeviceExt;
import javax.baja.bacnet.util.PropertyInfo;
import javax.baja.driver.BDevice;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetDevice extends BDevice
{
  public static final Property config = newProperty(0, new BBacnetConfigDeviceExt(), null);
  public BBacnetConfigDeviceExt getConfig() { return (BBacnetConfigDeviceExt)get(config); }

  public Type getNetworkType() { return BBacnetNetwork.TYPE; }

  /** What the device told of a property of an object type, or null when it told nothing. */
  public PropertyInfo getPropertyInfo(int objectType, int propertyId) { return propertyInfos.get(objectType + ":" + propertyId); }

  /** Keeps what the device tells of a property of an object type. */
  public void putPropertyInfo(int objectType, int propertyId, PropertyInfo info) { propertyInfos.put(objectType + ":" + propertyId, info); }

  private final Map<String, PropertyInfo> propertyInfos = new HashMap<>();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);
}
