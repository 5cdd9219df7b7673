package com.tridium.naxisVideo;

import java.util.Set;
import java.util.TreeSet;

import javax.baja.driver.BDevice;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An Axis camera. It keeps the motion windows whose event detection is on.
 */
public class BAxisVideoCamera
  extends BDevice
{
  public static final Property detectionEvents = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public String getDetectionEvents() { return getString(detectionEvents); }

  /** Turns event detection of a motion window on or off. */
  public synchronized void setEventDetection(String window, boolean on)
  {
    if (on) windows.add(window); else windows.remove(window);
    setString(detectionEvents, String.join(",", windows), null);
  }

  private final Set<String> windows = new TreeSet<>();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAxisVideoCamera.class);
}
