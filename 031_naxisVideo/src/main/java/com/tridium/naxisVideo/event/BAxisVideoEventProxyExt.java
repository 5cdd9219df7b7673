/*
 * Event proxy extension for an Axis camera. Its pointId struct holds the event's server, window,
 * start and stop actions, and Niagara event type. A flag, true by default, controls whether
 * detection is enabled when the extension starts. Enable and disable each build an
 * AxisEnableDetectionRunnable with true or false and post it to the camera's network async queue,
 * so the camera call runs off the calling thread. Subscribed and unsubscribed reads do nothing,
 * and every write throws.
 */
package com.tridium.naxisVideo.event;

import com.tridium.naxisVideo.BAxisVideoCamera;
import com.tridium.naxisVideo.BAxisVideoNetwork;
import com.tridium.naxisVideo.event.enableEvents.AxisEnableDetectionRunnable;
import com.tridium.ndriver.util.SfUtil;
import com.tridium.nvideo.event.BVideoEventProxyExt;
import com.tridium.videoDriver.enums.BVideoEventTypesEnum;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAxisVideoEventProxyExt extends BVideoEventProxyExt {

  /** Slot for the {@code pointId} property. */
  public static final Property pointId = newProperty(0, new BAxisVideoEventPointId(), SfUtil.incl("ed"));

  public BAxisVideoEventPointId getPointId() { return (BAxisVideoEventPointId)get(pointId); }

  public void setPointId(BAxisVideoEventPointId v) { set(pointId,v,null); }

  /** Slot for the {@code enableDetectionOnBoot} property. */
  public static final Property enableDetectionOnBoot = newProperty(0, true, SfUtil.incl("ed.un"));

  public boolean getEnableDetectionOnBoot() { return getBoolean(enableDetectionOnBoot); }

  public void setEnableDetectionOnBoot(boolean v) { setBoolean(enableDetectionOnBoot,v,null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Type
   */
  public static final Type TYPE=Sys.loadType(BAxisVideoEventProxyExt.class);

  /**
   * Stale is cleared whatever the flag says. The inherited enableDetection is called only when
   * enableDetectionOnBoot is true.
   */
  public void videoProxyExtStarted() {
    setStale(false, null);

    if(getEnableDetectionOnBoot()) {
      enableDetection();
    }
  }

  // Detection is switched on the camera in the background via the network's async queue
  public void doEnableDetection() {
    // Both casts assume the proxy sits under a BAxisVideoCamera on a BAxisVideoNetwork; any other
    // parent throws ClassCastException.
    BAxisVideoCamera avCamera = (BAxisVideoCamera)getVideoCamera();
    AxisEnableDetectionRunnable enableDetectionInBackground = new AxisEnableDetectionRunnable(avCamera, this, true);
    BAxisVideoNetwork avNetwork = (BAxisVideoNetwork)avCamera.getNetwork();
    avNetwork.postAsync(enableDetectionInBackground);
  }

  public void doDisableDetection() {
    BAxisVideoCamera avCamera = (BAxisVideoCamera)getVideoCamera();
    AxisEnableDetectionRunnable disableDetectionInBackground = new AxisEnableDetectionRunnable(avCamera, this, false);
    BAxisVideoNetwork avNetwork = (BAxisVideoNetwork)avCamera.getNetwork();
    avNetwork.postAsync(disableDetectionInBackground);
  }

  /**
   * Pairs this proxy with BAxisVideoEventCameraExt as its device extension type.
   */
  public Type getDeviceExtType() {
    return BAxisVideoEventCameraExt.TYPE;
  }

  public synchronized void readSubscribed(Context cx) throws Exception
  {
  }

  public BVideoEventTypesEnum getEventTypeEnum()
  {
    // The event type comes from the pointId struct and is customEvent unless set otherwise.
    return getPointId().getNiagaraEventType();
  }

  public void readUnsubscribed(Context cx) throws Exception
  {
  }

  public boolean write(Context cx) throws Exception
  {
    // Event proxies cannot be written, so every call fails and names the proxy's display name in
    // the message.
    throw new BajaRuntimeException("BAxisVideoEventProxyExt " + getDisplayName(cx) + " is not writeable");
  }

  protected void implEnableDetection(boolean on) throws Exception
  {
  }
}
