package com.tridium.theweathercompany;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.sys.Boot;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;
import javax.baja.weather.BForecast;
import javax.baja.weather.BWeatherReport;
import javax.baja.weather.BWeatherService;
import javax.baja.weather.BWeatherState;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.twc.TwcFeed;

/** The provider's update from a booted station, against the feed stand-in on 127.0.0.57:80. */
class TwcProviderTest
{
  static HttpServer feed;
  static BStation station;

  @BeforeAll
  static void boot() throws Exception
  {
    // Started before Boot.boot so the server is already listening whenever a provider first asks
    // it; its third argument is the same key East's provider is given.
    feed = TwcFeed.start("127.0.0.57", 80, "k1");
    File f = File.createTempFile("twc", ".txt");
    f.deleteOnExit();
    // Each line names a slot path, a type and optional slot values; useHttp and weatherKey are set
    // as separate child lines under each provider rather than inline.
    Files.writeString(f.toPath(), String.join("\n", "/ baja:Station stationName=twc", "/Services baja:ServiceContainer",
      "/Services/WeatherService weather:WeatherService",
      "/Services/WeatherService/East weather:WeatherReport",
      "/Services/WeatherService/East/provider theWeatherCompany:TheWeatherCompanyProvider weatherServer=127.0.0.57 latitude=50.5 longitude=10.25",
      "/Services/WeatherService/East/provider/useHttp baja:Boolean true",
      "/Services/WeatherService/East/provider/weatherKey baja:String k1",
      "/Services/WeatherService/West weather:WeatherReport",
      "/Services/WeatherService/West/provider theWeatherCompany:TheWeatherCompanyProvider weatherServer=127.0.0.57 latitude=-20 longitude=-60",
      "/Services/WeatherService/West/provider/useHttp baja:Boolean true",
      "/Services/WeatherService/West/provider/weatherKey baja:String wrong"));
    // The returned station is used by report for lookups and by stop for shutdown.
    station = Boot.boot(f);
  }

  /**
   * Stops the station, clears Sys's station so a later boot starts from none, then stops the feed
   * with no delay.
   */
  @AfterAll
  static void stop() { station.stop(); Sys.setStation(null, false); feed.stop(0); }

  /**
   * The name is the report's slot under the weather service, such as East or West.
   */
  static BWeatherReport report(String name) { return (BWeatherReport)BOrd.make("station:|slot:/Services/WeatherService/" + name).get(station); }

  @Test
  void updateFillsTheReportFromTheFeed()
  {
    // Restored in the finally so the German default cannot leak into later tests, even if
    // updateAll throws.
    Locale before = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);   // a decimal comma must not reach the geocode
    try { ((BWeatherService)Sys.getService(BWeatherService.TYPE)).updateAll(); }
    finally { Locale.setDefault(before); }
    BWeatherReport east = report("East");
    assertEquals(BStatus.ok, east.getStatus());
    // Latitude 50.5 must show as 50.50 and longitude 10.25 as 10.25, with points rather than
    // commas, despite the German default set above.
    assertEquals("Place 50.50,10.25", east.getChildren(BTheWeatherCompanyProvider.class)[0].getLocationName());
    assertEquals(30.0, east.getCurrent().getTemp().getValue(), 0.01);
    assertEquals(BWeatherState.rain, east.getCurrent().getState().getValue());
    assertEquals("Rain", east.getCurrent().getWeatherSummary().getValue());
    BForecast[] days = east.getForecast();
    // days[3] below is therefore the last forecast day.
    assertEquals(4, days.length);
    assertEquals(33.0, days[3].getHigh().getValue(), 0.01);
    assertEquals(85.0, days[0].getPrecipChance().getValue(), 0.01, "the mean of day and night");
    // Set by the update; a report the update never filled would keep a null time.
    assertFalse(east.getCurrent().getLastUpdate().isNull());
    // a wrong key: the feed refuses it and the report is in fault
    assertEquals(BStatus.fault, report("West").getStatus());
  }
}
