/*
 * Starts a local HTTP feed on loopback and points the weather provider at it through a system
 * property. It then checks the report of the Richmond entry under the station's weather service.
 * Set-up boots a station only if the ord cannot be resolved. Tear-down clears the key, stops the
 * feed, removes the property and stops the station only if this class booted it. The assertions
 * read the report right after each setter call, so they expect the report to be updated by the
 * time setKey or setLongitude returns.
 */
package com.valdara.weather;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.jetty.TestStation;


import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.Sys;
import javax.baja.weather.BCurrentConditions;
import javax.baja.weather.BWeatherReport;
import javax.baja.weather.BWeatherState;
import javax.baja.weather.BWindDirection;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The weather report of the station's provider, filled from the feed stand-in on loopback. */
class WeatherProviderTest
{
  static HttpServer feed;
  static BWeatherReport report;
  static BWundergroundWeatherProvider provider;

  @BeforeAll
  static void boot() throws Exception
  {
    // Port 0 asks for any free port; the next line reads back the port actually bound.
    feed = standin.weather.WeatherFeed.start(0, "demo");
    // Set before the report is resolved or any key is given, so that the provider's requests reach
    // the loopback port.
    System.setProperty("weather.feed.api.valdara.com", "127.0.0.1:" + feed.getAddress().getPort());
    String path = "slot:/Services/WeatherService/Richmond";
    try { report = (BWeatherReport)BOrd.make(path).get(Sys.getStation()); }
    catch (RuntimeException e) { TestStation.get(); booted = true; report = (BWeatherReport)BOrd.make(path).get(Sys.getStation()); }
    // The provider is the report's child slot named "provider".
    provider = (BWundergroundWeatherProvider)report.get("provider");
  }

  @AfterAll
  static void stop()
  {
    // The property is global to the JVM; removing it keeps the loopback address from leaking into
    // later test classes.
    provider.setKey(""); feed.stop(0); System.clearProperty("weather.feed.api.valdara.com");
    if (booted) { Sys.getStation().stop(); Sys.setStation(null, false); }
  }

  static boolean booted;

  @Test
  void aKeyFetchesTheReport()
  {
    // Setting the key is what makes the report fill in; every assertion below reads the result of
    // that fetch.
    provider.setKey("demo");
    BCurrentConditions c = report.getCurrent();
    assertEquals(BStatus.ok, report.getStatus());
    assertEquals("37.55, -77.46", provider.getLocation());
    assertEquals(52.5, c.getTemp().getValue(), 1e-9);
    assertEquals(40, c.getHumidity().getValue(), 1e-9);
    // Heat index and gust are expected to carry a null status rather than a number.
    assertTrue(c.getHeatIndex().getStatus().isNull());
    assertTrue(c.getWindGust().getStatus().isNull());
    assertEquals(BWindDirection.west, c.getWindDirection().getValue());
    assertEquals(BWeatherState.clear, c.getState().getValue());
    assertEquals(3, report.getForecast().length);
    assertEquals(BWeatherState.sunny, report.getForecast()[0].getState().getValue());
    assertEquals(58.5, report.getForecast()[1].getHigh().getValue(), 1e-9);
    assertFalse(report.getForecast()[2].getDate().isNull());
    // Compares minutes since midnight. The second clause admits a UTC sunset that falls after
    // midnight: sunrise 11:20 gives 680 and sunset 00:30 gives 30, so the first test fails while
    // hour 0 < 6 passes.
    assertTrue(c.getSunrise().getHour() * 60 + c.getSunrise().getMinute() < c.getSunset().getHour() * 60 + c.getSunset().getMinute()
               || c.getSunset().getHour() < 6, "sunrise before sunset (UTC)");

    // A new longitude makes the provider fetch a new location. The same object c is read again, so
    // current conditions are expected to be updated in place.
    provider.setLongitude(12.5);
    assertEquals(BWeatherState.lightRain, c.getState().getValue());
    assertEquals(85, c.getHumidity().getValue(), 1e-9);
    assertEquals(BWindDirection.east, c.getWindDirection().getValue());
    // Restores the Richmond longitude so that the other test sees the same values.
    provider.setLongitude(-77.46);
  }

  @Test
  void aRefusedKeyLeavesTheValuesStale()
  {
    // A fetch with the accepted key first gives temp a real value, whatever order the tests run
    // in.
    provider.setKey("demo");
    double temp = report.getCurrent().getTemp().getValue();
    // A refused key puts the report in fault. The last fetched values stay, with current and
    // forecast status marked stale.
    provider.setKey("wrong");
    assertTrue(report.getStatus().isFault());
    assertEquals(BStatus.stale, report.getCurrent().get("status"));
    assertEquals(BStatus.stale, report.getForecast()[0].get("status"));
    assertEquals(temp, report.getCurrent().getTemp().getValue(), 1e-9);
  }
}
