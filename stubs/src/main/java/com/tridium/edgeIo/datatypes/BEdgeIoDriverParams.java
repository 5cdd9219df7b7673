// Stand-in for the host framework: the driver parameters that the EdgeIo network sends to the I/O bridge.
package com.tridium.edgeIo.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BEdgeIoDriverParams extends BStruct
{
  public static final Property enableCommLossDefaults = newProperty(0, true, null);
  public boolean getEnableCommLossDefaults() { return getBoolean(enableCommLossDefaults); }
  public void setEnableCommLossDefaults(boolean v) { setBoolean(enableCommLossDefaults, v, null); }

  public static final Property commLossTimeout = newProperty(0, 8, null);
  public int getCommLossTimeout() { return getInt(commLossTimeout); }
  public void setCommLossTimeout(int v) { setInt(commLossTimeout, v, null); }

  public static final Property debugLevel = newProperty(0, 0, null);
  public int getDebugLevel() { return getInt(debugLevel); }
  public void setDebugLevel(int v) { setInt(debugLevel, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgeIoDriverParams.class);
}
