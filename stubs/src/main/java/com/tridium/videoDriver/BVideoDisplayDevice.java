// Stand-in for a video display device: a display whose display device ext sits in a video device system.
package com.tridium.videoDriver;

import com.tridium.videoDriver.display.BIVideoDisplay;
import com.tridium.videoDriver.display.BIVideoDisplayDeviceExt;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoDisplayDevice extends BComponent implements BIVideoDisplay
{
  /** The slot path of the display device ext. */
  public static final Property displayDeviceExt = newProperty(0, BOrd.NULL, null);

  public BIVideoDisplayDeviceExt getDisplayDeviceExt() { return (BIVideoDisplayDeviceExt)((BOrd)get(displayDeviceExt)).get(this); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoDisplayDevice.class);
}
