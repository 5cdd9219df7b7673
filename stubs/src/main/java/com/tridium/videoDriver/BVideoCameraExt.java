// Stand-in for the video driver core: the camera extension of a video device system; its cameras are its children.
package com.tridium.videoDriver;

import com.tridium.videoDriver.camera.BIVideoCamera;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoCameraExt extends BComponent
{
  public BIVideoCamera[] getAllCameras() { return getChildren(BIVideoCamera.class); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoCameraExt.class);
}
