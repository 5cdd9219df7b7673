// Stand-in for the host framework: base of the NTP platform services (enabled flag, the subclass's timeServers vector).
package com.tridium.platform.ntp;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

import com.tridium.platform.BPlatformService;

public abstract class BNtpPlatformService extends BPlatformService
{
  public static final Property enabled = newProperty(1, false, null);

  /** Poll intervals given as powers of two seconds. */
  public static final BUnit LOG_2_SEC_UNIT = BUnit.getUnit("log2 seconds");

  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
  public BNtpServerVector getTimeServers() { return (BNtpServerVector)get("timeServers"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNtpPlatformService.class);
}
