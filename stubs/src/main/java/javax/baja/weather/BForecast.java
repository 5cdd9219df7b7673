// Stand-in for the host framework: the forecast of one day of a weather report.
package javax.baja.weather;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BForecast extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property date = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastUpdate = newProperty(0, BAbsTime.NULL, null);
  public static final Property high = newProperty(0, new BStatusNumeric(), null);
  public static final Property low = newProperty(0, new BStatusNumeric(), null);
  public static final Property weatherSummary = newProperty(0, new BStatusString(), null);
  public static final Property state = newProperty(0, new BStatusEnum(), null);
  public static final Property precipChance = newProperty(0, new BStatusNumeric(), null);
  public static final Property humidity = newProperty(0, new BStatusNumeric(), null);
  public static final Property windSpeed = newProperty(0, new BStatusNumeric(), null);
  public static final Property sunrise = newProperty(0, BTime.DEFAULT, null);
  public static final Property sunset = newProperty(0, BTime.DEFAULT, null);

  public void setStatus(BStatus v) { set(status, v); }
  public BAbsTime getDate() { return (BAbsTime)get(date); }
  public void setDate(BAbsTime v) { set(date, v); }
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v); }
  public BStatusNumeric getHigh() { return (BStatusNumeric)get(high); }
  public BStatusNumeric getLow() { return (BStatusNumeric)get(low); }
  public BStatusString getWeatherSummary() { return (BStatusString)get(weatherSummary); }
  public BStatusEnum getState() { return (BStatusEnum)get(state); }
  public BStatusNumeric getPrecipChance() { return (BStatusNumeric)get(precipChance); }
  public BStatusNumeric getHumidity() { return (BStatusNumeric)get(humidity); }
  public BStatusNumeric getWindSpeed() { return (BStatusNumeric)get(windSpeed); }
  public BTime getSunrise() { return (BTime)get(sunrise); }
  public void setSunrise(BTime v) { set(sunrise, v); }
  public BTime getSunset() { return (BTime)get(sunset); }
  public void setSunset(BTime v) { set(sunset, v); }

  /** Sunrise and sunset of the day at the place; a null day leaves them. */
  public void setSun(BAbsTime day, double latitude, double longitude)
  {
    if (day.isNull()) return;
    BTime[] t = BCurrentConditions.sun(day, latitude, longitude);
    setSunrise(t[0]);
    setSunset(t[1]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BForecast.class);
}
