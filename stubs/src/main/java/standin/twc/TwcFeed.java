// Stand-in for the remote weather API that 057_theweathercompany reads: the aggregate JSON feed (location, current
// observations, 15-day forecast) served over HTTP on this machine.
package standin.twc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Answers {@code GET /v3/aggcommon/...?geocode=<lat>,<lon>&language=<l>&units=e&format=json&apiKey=<key>}; a key
 * it was not given gets 401, a bad geocode 400. The weather is made from the place: the further from the equator,
 * the colder (80 F less the latitude); east longitudes are rainy (icon 12), west ones sunny (icon 32); the wind
 * blows from the longitude's compass degrees; each forecast day is a degree warmer, from today (UTC).
 * Usage: {@code java standin.twc.TwcFeed <address> <port> <key>...}; the provider then needs
 * {@code weatherServer=<address>} and a {@code useHttp} slot (the code reads plain HTTP on port 80).
 */
public final class TwcFeed
{
  public static HttpServer start(String address, int port, String... keys) throws Exception
  {
    List<String> known = Arrays.asList(keys);
    HttpServer s = HttpServer.create(new InetSocketAddress(address, port), 0);
    s.createContext("/v3/aggcommon/", x -> {
      Map<String, String> q = query(x);
      int code = 200;
      String body;
      if (!known.contains(q.get("apiKey"))) { code = 401; body = "{\"errors\":[{\"error\":{\"code\":\"CDN-0001\",\"message\":\"Invalid apiKey.\"}}]}"; }
      else
      {
        try
        {
          String[] g = q.getOrDefault("geocode", "").split(",");
          body = feed(Double.parseDouble(g[0]), Double.parseDouble(g[1]));
        }
        catch (RuntimeException e) { code = 400; body = "{\"errors\":[{\"error\":{\"message\":\"Invalid geocode.\"}}]}"; }
      }
      reply(x, code, body);
    });
    s.start();
    return s;
  }

  static String feed(double lat, double lon)
  {
    int temp = (int)Math.round(80 - Math.abs(lat));
    int icon = lon > 0 ? 12 : 32;
    String phrase = lon > 0 ? "Rain" : "Sunny";
    long today = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    Map<String, Object> location = Map.of("location", Map.of("city", String.format(java.util.Locale.ROOT, "Place %.2f,%.2f", lat, lon)));
    Map<String, Object> current = new HashMap<>();
    current.put("wxPhraseLong", phrase);
    current.put("iconCode", icon);
    current.put("temperature", temp);
    current.put("temperatureHeatIndex", temp);
    current.put("temperatureDewPoint", temp - 10);
    current.put("temperatureWindChill", temp - 2);
    current.put("visibility", 10.0);
    current.put("pressureAltimeter", 30.01);
    current.put("windGust", 12);
    current.put("relativeHumidity", lon > 0 ? 90 : 40);
    current.put("windSpeed", 7);
    current.put("windDirection", (int)Math.round(Math.floorMod((long)Math.round(lon), 360L)));
    current.put("sunriseTimeUtc", today + 6 * 3600);
    current.put("sunsetTimeUtc", today + 18 * 3600);
    current.put("dayOrNight", "D");
    current.put("validTimeUtc", System.currentTimeMillis() / 1000);
    List<Object> dates = new ArrayList<>(), max = new ArrayList<>(), min = new ArrayList<>(), rise = new ArrayList<>(), set = new ArrayList<>();
    List<Object> phrases = new ArrayList<>(), icons = new ArrayList<>(), pop = new ArrayList<>(), hum = new ArrayList<>(), wind = new ArrayList<>();
    for (int d = 0; d < 15; d++)
    {
      long day = today + d * 86400L;
      dates.add(LocalDate.now(ZoneOffset.UTC).plusDays(d) + "T07:00:00+0000");
      max.add(temp + d);
      min.add(temp + d - 15);
      rise.add(day + 6 * 3600);
      set.add(day + 18 * 3600);
      for (int part = 0; part < 2; part++)
      {
        phrases.add(phrase);
        icons.add(icon);
        pop.add(lon > 0 ? 80 + part * 10 : part * 10);
        hum.add(lon > 0 ? 90 : 40);
        wind.add(6 + part * 2);
      }
    }
    Map<String, Object> daypart = new HashMap<>();
    daypart.put("wxPhraseLong", phrases);
    daypart.put("iconCode", icons);
    daypart.put("precipChance", pop);
    daypart.put("relativeHumidity", hum);
    daypart.put("windSpeed", wind);
    Map<String, Object> forecast = new HashMap<>();
    forecast.put("validTimeLocal", dates);
    forecast.put("temperatureMax", max);
    forecast.put("temperatureMin", min);
    forecast.put("sunriseTimeUtc", rise);
    forecast.put("sunsetTimeUtc", set);
    forecast.put("daypart", List.of(daypart));
    Map<String, Object> all = new HashMap<>();
    all.put("v3-location-point", location);
    all.put("v3-wx-observations-current", current);
    all.put("v3-wx-forecast-daily-15day", forecast);
    return new Gson().toJson(all);
  }

  static Map<String, String> query(HttpExchange x)
  {
    Map<String, String> q = new HashMap<>();
    String raw = x.getRequestURI().getRawQuery();
    if (raw != null)
      for (String kv : raw.split("&"))
      {
        int eq = kv.indexOf('=');
        if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
      }
    return q;
  }

  static void reply(HttpExchange x, int code, String body) throws java.io.IOException
  {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "application/json");
    x.sendResponseHeaders(code, b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }

  public static void main(String[] args) throws Exception
  {
    HttpServer s = start(args[0], Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
    System.out.println("weather feed on " + s.getAddress());
  }
}
