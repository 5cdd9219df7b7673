// Stand-in for the host framework: the proxy extension of a video event point; its detection actions go to the subclass.
package com.tridium.nvideo.event;

import com.tridium.videoDriver.enums.BVideoEventTypesEnum;

import javax.baja.driver.BDevice;
import javax.baja.driver.point.BProxyExt;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BVideoEventProxyExt extends BProxyExt
{
  public static final Action enableDetection = newAction(0, null);
  public static final Action disableDetection = newAction(0, null);

  public void enableDetection() { invoke(enableDetection, null, null); }
  public void disableDetection() { invoke(disableDetection, null, null); }

  public void doEnableDetection() throws Exception { implEnableDetection(true); }
  public void doDisableDetection() throws Exception { implEnableDetection(false); }

  /** Called when the extension starts. */
  public abstract void videoProxyExtStarted();
  public abstract BVideoEventTypesEnum getEventTypeEnum();
  protected abstract void implEnableDetection(boolean on) throws Exception;

  public BDevice getVideoCamera() { return getDevice(); }

  public void started() throws Exception
  {
    super.started();
    videoProxyExtStarted();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoEventProxyExt.class);
}
