// Stand-in for the host framework: the runtime's start of the platform. Placed under /Services, it
// makes the registered BIPlatform type, calls initPlatform when started and stationStarted after.
package com.tridium.sys;

import javax.baja.sys.BComponent;

public class BPlatformHost extends BComponent
{
  public void started() throws Exception
  {
    platform = Nre.getPlatform();
    if (platform != null) platform.initPlatform();
  }

  public void stationStarted() throws Exception { if (platform != null) platform.stationStarted(); }

  private BIPlatform platform;
}
