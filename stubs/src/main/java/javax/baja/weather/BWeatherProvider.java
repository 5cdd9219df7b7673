// Stand-in for the host framework: base of a weather provider, the child of the report it fills.
package javax.baja.weather;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWeatherProvider extends BComponent
{
  /** Fetches the weather and fills the parent report. */
  public abstract void updateReport();

  /** Sets the report's sunDown from the current time against its sunrise and sunset. */
  public void updateSunStatus()
  {
    if (!(getParent() instanceof BWeatherReport)) return;
    BCurrentConditions c = ((BWeatherReport)getParent()).getCurrent();
    int now = seconds(BTime.make(BAbsTime.now()));
    c.getSunDown().setValue(now < seconds(c.getSunrise()) || now >= seconds(c.getSunset()));
    c.getSunDown().setStatus(javax.baja.status.BStatus.ok);
  }

  private static int seconds(BTime t) { return t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeatherProvider.class);
}
