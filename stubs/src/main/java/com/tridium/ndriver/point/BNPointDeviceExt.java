// Stand-in for the host framework: the points extension of a device of a driver built on the ndriver base, holding its proxy points.
package com.tridium.ndriver.point;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BPointDeviceExt;
import javax.baja.driver.point.BPointFolder;
import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNPointDeviceExt extends BPointDeviceExt
{
  public Type getDeviceType() { return BDevice.TYPE; }
  public Type getProxyExtType() { return BProxyExt.TYPE; }
  public Type getPointFolderType() { return Sys.loadType(BPointFolder.class); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNPointDeviceExt.class);
}
