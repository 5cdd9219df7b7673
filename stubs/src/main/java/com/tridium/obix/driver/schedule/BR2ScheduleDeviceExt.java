// Stand-in for the host framework (oBIX driver): the schedule extension of an R2 oBIX client; it holds no schedules here.
package com.tridium.obix.driver.schedule;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BR2ScheduleDeviceExt extends BDeviceExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BR2ScheduleDeviceExt.class);
}
