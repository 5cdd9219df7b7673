// Stand-in for the host framework: the settings of a network's device pings.
package javax.baja.driver;

import javax.baja.sys.BRelTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BPingMonitor extends BStruct
{
  public static final Property pingEnabled = newProperty(0, true, null);
  public boolean getPingEnabled() { return getBoolean(pingEnabled); }
  public void setPingEnabled(boolean v) { setBoolean(pingEnabled, v); }

  public static final Property pingFrequency = newProperty(0, BRelTime.makeMinutes(5), null);
  public BRelTime getPingFrequency() { return (BRelTime)get(pingFrequency); }
  public void setPingFrequency(BRelTime v) { set(pingFrequency, v); }

  public static final Property startupAlarmDelay = newProperty(0, BRelTime.makeMinutes(5), null);
  public BRelTime getStartupAlarmDelay() { return (BRelTime)get(startupAlarmDelay); }
  public void setStartupAlarmDelay(BRelTime v) { set(startupAlarmDelay, v); }
}
