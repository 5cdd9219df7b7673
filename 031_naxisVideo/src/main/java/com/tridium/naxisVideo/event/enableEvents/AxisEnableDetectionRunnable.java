/*
 * Holds a camera, an event proxy extension and an on/off flag, and when run turns detection of the
 * extension's motion window on or off at that camera. An exception is passed as text to the
 * extension's readFail and does not leave run.
 */
package com.tridium.naxisVideo.event.enableEvents;

import com.tridium.naxisVideo.BAxisVideoCamera;
import com.tridium.naxisVideo.event.BAxisVideoEventProxyExt;

/**
 * Turns the event detection of an event point on or off at its camera.
 */
public class AxisEnableDetectionRunnable
  implements Runnable
{
  public AxisEnableDetectionRunnable(BAxisVideoCamera camera, BAxisVideoEventProxyExt ext, boolean enable)
  {
    this.camera = camera;
    this.ext = ext;
    this.enable = enable;
  }

  @Override
  public void run()
  {
    try
    {
      camera.setEventDetection(ext.getPointId().getMotionWindow(), enable);
    }
    catch (Exception e)
    {
      ext.readFail(e.toString());
    }
  }

  private final BAxisVideoCamera camera;
  private final BAxisVideoEventProxyExt ext;
  private final boolean enable;
}
