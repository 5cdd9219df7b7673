// Stand-in for a video camera device: a component that is a camera.
package com.tridium.videoDriver.camera;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVideoCamera extends BComponent implements BIVideoCamera
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoCamera.class);
}
