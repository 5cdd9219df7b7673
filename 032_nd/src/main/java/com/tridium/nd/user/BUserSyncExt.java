package com.tridium.nd.user;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIMixIn;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Added to a user copied from another station (slot "syncExt"): the station it came from.
 */
public class BUserSyncExt extends BComponent implements BIMixIn
{
  public static final Property sourceStation = newProperty(0, BOrd.NULL, null);
  public BOrd getSourceStation() { return (BOrd)get(sourceStation); }
  public void setSourceStation(BOrd v) { set(sourceStation, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserSyncExt.class);
}
