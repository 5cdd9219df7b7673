// Stand-in for the host framework: the runtime's start of the platform. Placed under /Services, it
// makes the registered BIPlatform type, calls initPlatform when started and stationStarted after,
// and drops the platform's services when stopped.
package com.tridium.sys;

import javax.baja.sys.BComponent;

public class BPlatformHost extends BComponent
{
  public void started() throws Exception
  {
    platform = Nre.getPlatform();
    if (platform != null) platform.initPlatform();
  }

  /** The platform's services go with the runtime: the next start loads platform.bog again. */
  public void stopped() throws Exception
  {
    BComponent parent = (BComponent)getParent();
    if (platform != null && parent != null && parent.get("PlatformServices") != null) parent.remove("PlatformServices");
  }

  public void stationStarted() throws Exception { if (platform != null) platform.stationStarted(); }

  private BIPlatform platform;
}
