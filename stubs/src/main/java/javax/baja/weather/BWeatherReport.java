// Stand-in for the host framework: a weather report: its status, current conditions and forecasts (children).
package javax.baja.weather;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWeatherReport extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public static final Property current = newProperty(0, new BCurrentConditions(), null);
  public BCurrentConditions getCurrent() { return (BCurrentConditions)get(current); }
  public void setCurrent(BCurrentConditions v) { set(current, v); }

  public BForecast[] getForecast() { return getChildren(BForecast.class); }

  /** Replaces the forecasts with these, named forecast0, forecast1, ... */
  public void setForecast(BForecast[] forecasts)
  {
    for (BForecast f : getForecast()) remove(f.getName());
    for (int i = 0; i < forecasts.length; ++i) add("forecast" + i, forecasts[i]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWeatherReport.class);
}
