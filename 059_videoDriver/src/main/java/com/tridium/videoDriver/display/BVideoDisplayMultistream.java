package com.tridium.videoDriver.display;

import com.tridium.videoDriver.BIVideoDeviceSystem;
import com.tridium.videoDriver.camera.BIVideoCamera;
import com.tridium.videoDriver.camera.BVideoPlaybackMultistream;

import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.nre.util.Array;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Multistream playback for a video display, limited to the cameras of the
 * display's video device system.
 *
 */
public class BVideoDisplayMultistream extends BVideoPlaybackMultistream
{
  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoDisplayMultistream.class);
  
  /**
   * <p>Get the camera ords from the BIVideoDeviceSystem which holds the
   * display device extension of the parent display.
   * </p>
   * 
   */
  public BOrdList doGetAllCameras()
  {
    // The parent must be a BIVideoDisplay, and the parent of its display device ext must be a
    // BIVideoDeviceSystem. Otherwise a cast throws ClassCastException.
    BIVideoDisplay videoDisplay = (BIVideoDisplay)getParent();
    BIVideoDisplayDeviceExt displayDeviceExt = 
      videoDisplay.getDisplayDeviceExt();  
    BIVideoDeviceSystem videoDeviceSystem = 
      (BIVideoDeviceSystem)displayDeviceExt.asObject().asComplex().getParent();
    BIVideoCamera [] cameras = 
      videoDeviceSystem.getCameraExt().getAllCameras(); 
    
    Array cameraOrds = new Array(BOrd.class);
    // Nothing is filtered out here. Every camera of the device system becomes a slot path ord.
    for (int i = 0; i < cameras.length; i++)
      cameraOrds.add(cameras[i].asObject().asComponent().getSlotPathOrd());
    
    return BOrdList.make((BOrd []) cameraOrds.trim());
  }
}
