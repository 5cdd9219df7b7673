// Stand-in for the remote weather API that 065_weather reads: an XML conditions-and-forecast feed on this machine.
package standin.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {@code GET /api/<key>/forecast/alerts/conditions/lang:EN/q/<lat>,<lon>.xml}. A key it was not given is
 * answered with an error element. The weather is made from the place: the further from the equator, the colder;
 * east longitudes are rainy, west ones clear; three forecast days from today, each a degree warmer.
 * Usage: {@code java standin.weather.WeatherFeed <port> <key>...}; then the station runs with
 * {@code -Dweather.feed.api.valdara.com=127.0.0.1:<port>}.
 */
public final class WeatherFeed
{
  static final Pattern PATH = Pattern.compile("/api/([^/]*)/forecast/alerts/conditions/lang:EN/q/(-?[0-9.]+),(-?[0-9.]+)\\.xml");

  public static HttpServer start(int port, String... keys) throws Exception
  {
    List<String> known = Arrays.asList(keys);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", x -> {
      Matcher m = PATH.matcher(x.getRequestURI().getPath());
      if (!m.matches()) { reply(x, 404, "<response><error><description>no such feed</description></error></response>"); return; }
      if (!known.contains(m.group(1))) { reply(x, 200, "<response><error><description>this key does not exist</description></error></response>"); return; }
      reply(x, 200, feed(Double.parseDouble(m.group(2)), Double.parseDouble(m.group(3))));
    });
    server.start();
    return server;
  }

  static String feed(double lat, double lon)
  {
    double temp = Math.round((90 - Math.abs(lat)) * 10) / 10.0;
    boolean rainy = lon > 0;
    StringBuilder s = new StringBuilder("<response><current_observation>");
    s.append("<display_location><full>").append(String.format(Locale.ROOT, "%.2f, %.2f", lat, lon)).append("</full></display_location>");
    s.append(el("weather", rainy ? "Light Rain" : "Clear")).append(el("temp_f", temp)).append(el("heat_index_f", "NA"))
     .append(el("dewpoint_f", temp - 10)).append(el("visibility_mi", rainy ? 4 : 10)).append(el("pressure_in", 30.01))
     .append(el("wind_gust_mph", "-9999")).append(el("windchill_f", "NA")).append(el("relative_humidity", rainy ? "85%" : "40%"))
     .append(el("wind_mph", Math.abs(lon) / 10)).append(el("wind_dir", rainy ? "East" : "West"));
    s.append("</current_observation><forecast><simpleforecast><forecastdays>");
    LocalDate d = LocalDate.now();
    for (int i = 0; i < 3; ++i, d = d.plusDays(1))
      s.append("<forecastday><date>").append(el("year", d.getYear())).append(el("month", d.getMonthValue())).append(el("day", d.getDayOfMonth()))
       .append("</date><high>").append(el("fahrenheit", temp + i + 5)).append("</high><low>").append(el("fahrenheit", temp + i - 5))
       .append("</low>").append(el("conditions", rainy ? "Rain" : "Sunny")).append(el("pop", rainy ? 80 : 0)).append("</forecastday>");
    return s.append("</forecastdays></simpleforecast></forecast></response>").toString();
  }

  private static String el(String name, Object value) { return "<" + name + ">" + value + "</" + name + ">"; }

  private static void reply(HttpExchange x, int code, String body) throws java.io.IOException
  {
    byte[] b = body.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().set("Content-Type", "text/xml");
    x.sendResponseHeaders(code, b.length);
    try (OutputStream out = x.getResponseBody()) { out.write(b); }
  }

  public static void main(String[] args) throws Exception
  {
    HttpServer s = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    System.out.println("weather feed on 127.0.0.1:" + s.getAddress().getPort());
  }

  private WeatherFeed() {}
}
