// Stand-in for a video device (a video system): holds its camera extension "cameras" and its display device ext.
package com.tridium.videoDriver;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoDeviceSystem extends BComponent implements BIVideoDeviceSystem
{
  public static final Property cameras = newProperty(0, new BVideoCameraExt(), null);
  public BVideoCameraExt getCameraExt() { return (BVideoCameraExt)get(cameras); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoDeviceSystem.class);
}
