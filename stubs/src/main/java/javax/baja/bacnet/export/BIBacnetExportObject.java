// Stand-in for the host framework: a station object that the local BACnet device exports as a BACnet object.
package javax.baja.bacnet.export;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.naming.BOrd;
import javax.baja.sys.BInterface;

public interface BIBacnetExportObject extends BInterface
{
  String getObjectName();
  BBacnetObjectIdentifier getObjectId();
  /** The ord of the exported station object. */
  BOrd getObjectOrd();
}
