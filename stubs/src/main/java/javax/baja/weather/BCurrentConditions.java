// Stand-in for the host framework: the current conditions of a weather report, with the sun times of the day.
package javax.baja.weather;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BCurrentConditions extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property lastUpdate = newProperty(0, BAbsTime.NULL, null);
  public static final Property observed = newProperty(0, BAbsTime.NULL, null);
  public static final Property weatherSummary = newProperty(0, new BStatusString(), null);
  public static final Property state = newProperty(0, new BStatusEnum(), null);
  public static final Property temp = newProperty(0, new BStatusNumeric(), null);
  public static final Property heatIndex = newProperty(0, new BStatusNumeric(), null);
  public static final Property dewPoint = newProperty(0, new BStatusNumeric(), null);
  public static final Property visibility = newProperty(0, new BStatusNumeric(), null);
  public static final Property pressure = newProperty(0, new BStatusNumeric(), null);
  public static final Property windGust = newProperty(0, new BStatusNumeric(), null);
  public static final Property windChill = newProperty(0, new BStatusNumeric(), null);
  public static final Property humidity = newProperty(0, new BStatusNumeric(), null);
  public static final Property windSpeed = newProperty(0, new BStatusNumeric(), null);
  public static final Property windDirection = newProperty(0, new BStatusEnum(), null);
  public static final Property sunrise = newProperty(0, BTime.DEFAULT, null);
  public static final Property sunset = newProperty(0, BTime.DEFAULT, null);
  public static final Property sunDown = newProperty(0, new BStatusBoolean(), null);

  public void setStatus(BStatus v) { set(status, v); }
  public BAbsTime getLastUpdate() { return (BAbsTime)get(lastUpdate); }
  public void setLastUpdate(BAbsTime v) { set(lastUpdate, v); }
  public void setObserved(BAbsTime v) { set(observed, v); }
  public BStatusString getWeatherSummary() { return (BStatusString)get(weatherSummary); }
  public BStatusEnum getState() { return (BStatusEnum)get(state); }
  public BStatusNumeric getTemp() { return (BStatusNumeric)get(temp); }
  public BStatusNumeric getHeatIndex() { return (BStatusNumeric)get(heatIndex); }
  public BStatusNumeric getDewPoint() { return (BStatusNumeric)get(dewPoint); }
  public BStatusNumeric getVisibility() { return (BStatusNumeric)get(visibility); }
  public BStatusNumeric getPressure() { return (BStatusNumeric)get(pressure); }
  public BStatusNumeric getWindGust() { return (BStatusNumeric)get(windGust); }
  public BStatusNumeric getWindChill() { return (BStatusNumeric)get(windChill); }
  public BStatusNumeric getHumidity() { return (BStatusNumeric)get(humidity); }
  public BStatusNumeric getWindSpeed() { return (BStatusNumeric)get(windSpeed); }
  public BStatusEnum getWindDirection() { return (BStatusEnum)get(windDirection); }
  public BTime getSunrise() { return (BTime)get(sunrise); }
  public void setSunrise(BTime v) { set(sunrise, v); }
  public BTime getSunset() { return (BTime)get(sunset); }
  public void setSunset(BTime v) { set(sunset, v); }
  public BStatusBoolean getSunDown() { return (BStatusBoolean)get(sunDown); }

  /** Today's sunrise and sunset at the place. */
  public void setSun(double longitude, double latitude)
  {
    BTime[] t = sun(BAbsTime.now(), latitude, longitude);
    setSunrise(t[0]);
    setSunset(t[1]);
  }

  /**
   * Sunrise and sunset (local time of this machine) of the day at the place, by the solar
   * declination and equation of time of the day of the year; no sunrise gives midnight for both.
   */
  static BTime[] sun(BAbsTime day, double latitude, double longitude)
  {
    LocalDate date = Instant.ofEpochMilli(day.getMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
    double g = 2 * Math.PI / 365 * (date.getDayOfYear() - 1);
    double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
    double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g)
                + 0.000907 * Math.sin(2 * g) - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
    double lat = Math.toRadians(latitude);
    double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(lat) * Math.cos(decl)) - Math.tan(lat) * Math.tan(decl);
    if (cosHa < -1 || cosHa > 1) return new BTime[] { BTime.DEFAULT, BTime.DEFAULT };
    double ha = Math.toDegrees(Math.acos(cosHa));
    return new BTime[] { local(date, 720 - 4 * (longitude + ha) - eqTime), local(date, 720 - 4 * (longitude - ha) - eqTime) };
  }

  private static BTime local(LocalDate date, double utcMinutes)
  {
    long millis = date.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli() + Math.round(utcMinutes * 60000);
    return BTime.make(BAbsTime.make(millis));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCurrentConditions.class);
}
