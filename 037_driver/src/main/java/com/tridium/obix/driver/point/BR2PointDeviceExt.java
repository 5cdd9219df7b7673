package com.tridium.obix.driver.point;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The point extension of an R2 client.
 */
public class BR2PointDeviceExt
  extends BObixPointDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BR2PointDeviceExt.class);
}
