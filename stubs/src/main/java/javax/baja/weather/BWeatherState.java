// Stand-in for the host framework: the kind of weather, and the kind a summary text tells of.
package javax.baja.weather;

import java.util.Locale;

import javax.baja.sys.BFrozenEnum;

public final class BWeatherState extends BFrozenEnum
{
  public static final BWeatherState unknown = new BWeatherState(0);
  public static final BWeatherState tornado = new BWeatherState(1);
  public static final BWeatherState hurricane = new BWeatherState(2);
  public static final BWeatherState thunderstorms = new BWeatherState(3);
  public static final BWeatherState heavyRain = new BWeatherState(4);
  public static final BWeatherState freezingRain = new BWeatherState(5);
  public static final BWeatherState snow = new BWeatherState(6);
  public static final BWeatherState lightRain = new BWeatherState(7);
  public static final BWeatherState rain = new BWeatherState(8);
  public static final BWeatherState dust = new BWeatherState(9);
  public static final BWeatherState fog = new BWeatherState(10);
  public static final BWeatherState haze = new BWeatherState(11);
  public static final BWeatherState windy = new BWeatherState(12);
  public static final BWeatherState misty = new BWeatherState(13);
  public static final BWeatherState mostlyCloudy = new BWeatherState(14);
  public static final BWeatherState partlyCloudy = new BWeatherState(15);
  public static final BWeatherState cloudy = new BWeatherState(16);
  public static final BWeatherState sunny = new BWeatherState(17);
  public static final BWeatherState clear = new BWeatherState(18);
  public static final BWeatherState fair = new BWeatherState(19);

  private BWeatherState(int ordinal) { super(ordinal); }

  /** The first state whose words the summary holds (e.g. "Light Rain" is lightRain), else unknown. */
  public static BWeatherState make(String summary)
  {
    String s = summary == null ? "" : summary.toLowerCase(Locale.ENGLISH);
    for (String[] w : WORDS) if (s.contains(w[0])) return (BWeatherState)unknown.getRange().get(w[1]);
    return unknown;
  }

  private static final String[][] WORDS = {
    { "tornado", "tornado" }, { "hurricane", "hurricane" }, { "thunder", "thunderstorms" }, { "heavy rain", "heavyRain" },
    { "freezing", "freezingRain" }, { "snow", "snow" }, { "light rain", "lightRain" }, { "drizzle", "lightRain" },
    { "rain", "rain" }, { "shower", "rain" }, { "dust", "dust" }, { "sand", "dust" }, { "fog", "fog" }, { "haze", "haze" },
    { "wind", "windy" }, { "mist", "misty" }, { "mostly cloudy", "mostlyCloudy" }, { "partly cloudy", "partlyCloudy" },
    { "scattered clouds", "partlyCloudy" }, { "overcast", "cloudy" }, { "cloud", "cloudy" }, { "sunny", "sunny" },
    { "clear", "clear" }, { "fair", "fair" } };
}
