package com.tridium.videoDriver.camera;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComplex;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Playback of several camera streams at once; the getAllCameras action
 * lists the cameras it may show.
 */
public class BVideoPlaybackMultistream extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoPlaybackMultistream.class);

  public static final Action getAllCameras = newAction(2048, null);
  public BOrdList getAllCameras() { return (BOrdList)invoke(getAllCameras, null, null); }

  /**
   * The slot path ords of the cameras beside this component (children of its parent).
   */
  public BOrdList doGetAllCameras()
  {
    BComplex parent = getParent();
    if (!(parent instanceof BComponent))
      return BOrdList.NULL;
    BIVideoCamera[] cameras = ((BComponent)parent).getChildren(BIVideoCamera.class);
    BOrd[] ords = new BOrd[cameras.length];
    for (int i = 0; i < cameras.length; i++)
      ords[i] = cameras[i].asObject().asComponent().getSlotPathOrd();
    return BOrdList.make(ords);
  }
}
