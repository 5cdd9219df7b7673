// Stand-in for the host framework: the import of a BACnet trend log into a station history.
package com.tridium.bacnet.history;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetHistoryImport extends BComponent
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.make(20, 0), null);
  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public static final Property localHistoryNameFormat = newProperty(0, "%parent.parent.displayName%_%displayName%", null);
  public static final Property localHistoryName = newProperty(0, "", null);
  public static final Property discoveryHistoryType = newProperty(0, "", null);
  public static final Property alwaysRequestByReferenceTime = newProperty(0, false, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetHistoryImport.class);
}
