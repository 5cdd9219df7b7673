// Stand-in for the host framework: a station found by discovery on the network.
package com.tridium.fox.sys;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLearnStation extends BComponent
{
  public static final Property hostName = newProperty(0, "", null);
  public static final Property hostAddress = newProperty(0, "", null);
  public static final Property scheme = newProperty(0, "fox", null);
  public static final Property stationName = newProperty(0, "", null);
  public static final Property foxPort = newProperty(0, 1911, null);

  public String getHostName() { return getString(hostName); }
  public String getHostAddress() { return getString(hostAddress); }
  public String getScheme() { return getString(scheme); }
  public String getStationName() { return getString(stationName); }
  public int getFoxPort() { return getInt(foxPort); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLearnStation.class);
}
