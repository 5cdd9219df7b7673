// Stand-in for the video server integration's network (a sibling class no folder holds): a station service whose restart restarts the bridge process.
package com.tridium.xprotect;

import com.tridium.xprotect.util.WebProcessUtil;

import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.BIService;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMilestoneXProtectNetwork extends BDeviceNetwork implements BIService
{
  /** Ends the native bridge process and starts it again. */
  public void restartNativeProcess()
  {
    WebProcessUtil.endWebProcess();
    WebProcessUtil.startWebProcess();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMilestoneXProtectNetwork.class);
}
