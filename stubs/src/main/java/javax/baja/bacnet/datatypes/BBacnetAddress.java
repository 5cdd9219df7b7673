// Stand-in for the host framework: the BACnet address of a device (network number and MAC address).
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetAddress extends BStruct
{
  public static final Property networkNumber = newProperty(0, -1, null);
  public static final Property macAddress = newProperty(0, "", null);

  public static final BBacnetAddress DEFAULT = new BBacnetAddress();

  /** Takes the network number and MAC address of the other address. */
  public void copyFrom(BBacnetAddress a)
  {
    setInt(networkNumber, a.getInt(networkNumber), null);
    setString(macAddress, a.getString(macAddress), null);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetAddress.class);
}
