// Stand-in for the video server integration's management server device (a sibling class no folder holds).
package com.tridium.xprotect.server.management;

import javax.baja.driver.BDevice;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BXProtectManagementServer extends BDevice
{
  public static final Property connection = newProperty(0, new BXProtectManagementConnection(), null);
  public BXProtectManagementConnection getConnection() { return (BXProtectManagementConnection)get(connection); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXProtectManagementServer.class);
}
