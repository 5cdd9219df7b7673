// Stand-in for the video driver core: the display extension of a video device system.
package com.tridium.videoDriver;

import com.tridium.videoDriver.display.BIVideoDisplayDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoDisplayDeviceExt extends BComponent implements BIVideoDisplayDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoDisplayDeviceExt.class);
}
