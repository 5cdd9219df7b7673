package com.tridium.naxisVideo.event;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The camera's extension that holds its event points.
 */
public class BAxisVideoEventCameraExt
  extends BComponent
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAxisVideoEventCameraExt.class);
}
