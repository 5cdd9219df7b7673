// Stand-in for the host framework: a folder of the BACnet export table; itself an export object with no object of its own.
package com.tridium.bacnet.stack.server;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.export.BIBacnetExportObject;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetExportFolder extends BComponent implements BIBacnetExportObject
{
  public String getObjectName() { return getName(); }
  public BBacnetObjectIdentifier getObjectId() { return BBacnetObjectIdentifier.DEFAULT; }
  public BOrd getObjectOrd() { return BOrd.NULL; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetExportFolder.class);
}
