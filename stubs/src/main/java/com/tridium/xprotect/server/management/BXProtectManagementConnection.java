// Stand-in for the video server integration's connection settings of a management server (a sibling class no folder holds).
package com.tridium.xprotect.server.management;

import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BXProtectManagementConnection extends BStruct
{
  public static final Property hostName = newProperty(0, "", null);
  public static final Property auth = newProperty(0, new BUsernameAndPassword(), null);
  public static final Property connectionState = newProperty(Flags.READONLY | Flags.TRANSIENT, "disconnected", null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXProtectManagementConnection.class);
}
