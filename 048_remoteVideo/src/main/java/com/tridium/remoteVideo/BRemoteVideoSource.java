package com.tridium.remoteVideo;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The container of a video source of a remote station as it arrives: the driver network
 * and the ancestors of the source down to the source itself, and the ords of the source
 * in its own station.
 */
public class BRemoteVideoSource extends BComponent
{
  public static final Property cameraOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getCameraOrd() { return (BOrd)get(cameraOrd); }
  public void setCameraOrd(BOrd v) { set(cameraOrd, v, null); }

  public static final Property cameraHandleOrd = newProperty(0, BOrd.NULL, null);
  public BOrd getCameraHandleOrd() { return (BOrd)get(cameraHandleOrd); }
  public void setCameraHandleOrd(BOrd v) { set(cameraHandleOrd, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRemoteVideoSource.class);
}
