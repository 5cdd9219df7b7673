package com.tridium.edgeIo;

import javax.baja.driver.BDevice;
import javax.baja.nav.BINavNode;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The I/O of this host, which the EdgeIo network reaches through its I/O bridge: the network's
 * "local" device.
 */
public class BEdgeIoDevice
  extends BDevice
  implements BINavNode
{
  public Type getNetworkType() { return BEdgeIoNetwork.TYPE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgeIoDevice.class);
}
