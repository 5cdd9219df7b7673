// Stand-in for the video server integration's folder of management servers (a sibling class no folder holds).
package com.tridium.xprotect.server.management;

import javax.baja.driver.BDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BXProtectManagementServerFolder extends BDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BXProtectManagementServerFolder.class);
}
