/*
 * Fetches an XML weather feed for the configured key and coordinates and copies its current
 * conditions and daily forecasts into the parent BWeatherReport. Changing latitude, longitude or
 * key while the component runs triggers a refresh. updateReport builds the request in getFeed(),
 * reads it through FeedReader, and writes each value through three helpers that turn missing or
 * unparsable text into a null status. A failure anywhere in the refresh marks the current
 * conditions and forecast children stale and logs the exception.
 */
package com.valdara.weather;

import com.tridium.weather.nws.FeedReader;

import java.io.IOException;
import java.net.URI;
import java.util.logging.Level;

import javax.baja.nre.util.Array;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BajaException;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;
import javax.baja.weather.BCurrentConditions;
import javax.baja.weather.BForecast;
import javax.baja.weather.BWeatherProvider;
import javax.baja.weather.BWeatherReport;
import javax.baja.weather.BWeatherService;
import javax.baja.weather.BWeatherState;
import javax.baja.weather.BWindDirection;
import javax.baja.xml.XElem;

/**
 * Weather provider backed by the wunderground.com API.
 */
public class BWundergroundWeatherProvider
  extends BWeatherProvider
{
  /**
   * Sent as the first coordinate of the query and also used for the sun calculations on current
   * conditions and forecasts.
   */
  public static final Property latitude = newProperty(Flags.SUMMARY, 37.55, BFacets.make("units", BUnit.getUnit("degrees angular"), "precision", BInteger.make(2)));
  public double getLatitude() { return getDouble(latitude); }
  public void setLatitude(double v) { setDouble(latitude, v, null); }

  public static final Property longitude = newProperty(Flags.SUMMARY, -77.46, BFacets.make("units", BUnit.getUnit("degrees angular"), "precision", BInteger.make(2)));
  public double getLongitude() { return getDouble(longitude); }
  public void setLongitude(double v) { setDouble(longitude, v, null); }
  
  // actual location of the weather report
  
  public static final Property location = newProperty(Flags.READONLY, "", null); 
  /**
   * Read-only for users; updateReport fills it from display_location/full on each successful
   * fetch, and toString shows it.
   */
  public String getLocation() { return getString(location); }
  public void setLocation(String v) { setString(location, v, null); }
  
  /**
   * Embedded directly in the request path; while it is empty, updateReport returns without
   * fetching anything.
   */
  public static final Property key = newProperty(0, "", null); 
  public String getKey() { return getString(key); }
  public void setKey(String v) { setString(key, v, null); }
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWundergroundWeatherProvider.class);

  public String toString(Context context) { return "valdara.com (" + getLocation() + ')'; }
  public BIcon getIcon() { return icon; }
  
  private static final BIcon icon = BIcon.make("module://weatherUnderground/icons/wunderground.png");
  /**
   * Passed to FeedReader as the limit on redirects it follows.
   */
  private static final int MAX_REDIRECTS = 5;

  @Override
  public void changed(Property property, Context context)
  {
    // Only the three inputs that form the request URI trigger a refresh, so updateReport's own
    // call to setLocation does not start another update.
    super.changed(property, context);
    if (isRunning())
      if (property.equals(longitude) || property.equals(latitude) || property.equals(key)  )
      {
        updateReport();
        updateSunStatus();
      }
  }
  
  private XElem getFeed() throws Exception {
    // With key "abc" and the default coordinates, the path is
    // "/api/abc/forecast/alerts/conditions/lang:EN/q/37.55,-77.46.xml"; the port and query given
    // here are not passed on, because getFeed(URI) forwards only host and path.
    URI uri = new URI("http", null, "api.valdara.com", 80,
        "/api/" + getKey() +"/forecast/alerts/conditions/lang:EN/q/" + getLatitude() + ',' + getLongitude()+".xml",
        "", null);
    return getFeed(uri);
  }

  private XElem getFeed(URI uri)
    throws Exception
  {

    try
    {    
      return FeedReader.getFeed(uri.getHost(), uri.getPath(), MAX_REDIRECTS,false);
    }
    catch (IOException exception)
    {
      // Only IOException is wrapped, keeping it as the cause; other exceptions propagate
      // unchanged.
      throw new BajaException("Unable to get WeatherUnderGround feed", exception);
    }
  }

  /**
   * Fetch the feed and refresh the current conditions and forecasts of the parent report.
   * Does nothing while no key is configured.
   */
  public void updateReport() 
  {
      // Returning here leaves every status and value from the last update as it was.
      if (getKey().isEmpty()){
          return;
      }
      
    // The cast sits outside the try, so a parent that is not a BWeatherReport throws to the caller
    // instead of being logged.
    BWeatherReport report = (BWeatherReport) getParent();    
    
    try
    {
      XElem feed = getFeed();
      
      // The report keeps the fault status, and the thrown exception sends control to the catch
      // below, which marks current conditions and forecasts stale.
      if (feed.elem("error") != null) {
          report.setStatus(BStatus.fault);
          throw new Exception("Error encountered: " + feed.elem("error").elem("description").text().toString());
      }
      
      report.setStatus(BStatus.ok);   
      
      setLocation(feed.elem("current_observation").elem("display_location").elem("full").text().toString());
      BCurrentConditions current = report.getCurrent();
      
      setStatusString(current.getWeatherSummary(),   feed.elem("current_observation").elem("weather").text().toString());
      // The state is derived from the summary text written on the line above, so these two calls
      // must stay in this order.
      setStatusEnum(current.getState(), BWeatherState.make( current.getWeatherSummary().getValue()));
      setStatusNumeric(current.getTemp(),       feed.elem("current_observation").elem("temp_f").text().toString());
      setStatusNumeric(current.getHeatIndex(),  feed.elem("current_observation").elem("heat_index_f").text().toString());
      setStatusNumeric(current.getDewPoint(),   feed.elem("current_observation").elem("dewpoint_f").text().toString());
      setStatusNumeric(current.getVisibility(), feed.elem("current_observation").elem("visibility_mi").text().toString());      
      setStatusNumeric(current.getPressure(),   feed.elem("current_observation").elem("pressure_in").text().toString());
      setStatusNumeric(current.getWindGust(),   feed.elem("current_observation").elem("wind_gust_mph").text().toString());
      setStatusNumeric(current.getWindChill(),  feed.elem("current_observation").elem("windchill_f").text().toString());
      setStatusNumeric(current.getWindChill(),  feed.elem("current_observation").elem("windchill_f").text().toString());
      String humidity = feed.elem("current_observation").elem("relative_humidity").text().toString();
      // Drops the last character, the percent sign, so "65%" becomes "65" and is stored as 65.0.
      setStatusNumeric(current.getHumidity(),    humidity.substring(0, humidity.length() - 1) );
      setStatusNumeric(current.getWindSpeed(),   feed.elem("current_observation").elem("wind_mph").text().toString());

      // east north south.  use first letter
      switch(feed.elem("current_observation").elem("wind_dir").text().toString().charAt(0)) 
      {
        // Only the first letter of wind_dir counts, so "NNW" maps to north and "SE" to south; any
        // other first character leaves the wind direction unchanged.
        case 'N': setStatusEnum(current.getWindDirection(), BWindDirection.north); break;
        case 'S': setStatusEnum(current.getWindDirection(), BWindDirection.south); break;
        case 'W': setStatusEnum(current.getWindDirection(), BWindDirection.west);  break;
        case 'E': setStatusEnum(current.getWindDirection(), BWindDirection.east);  break;        
      }
      
      current.setSun(getLongitude(), getLatitude());
      
      
      //  <forecast>
      //  <simpleforecast>
      //  <forecastdays>
      XElem[] forecasts = feed.elem("forecast").elem("simpleforecast").elem("forecastdays").elems("forecastday");
      
      // Forecasts are built in a new array and replace the report's set in one call below, so a
      // failure partway through the loop leaves the previous forecasts in place.
      Array newForecasts = new Array(BForecast.class);
      
      for (XElem forecastXElem : forecasts)
      {

          BForecast forecast = new BForecast();

          setStatusNumeric(forecast.getHigh(), forecastXElem.elem("high").elem("fahrenheit").text().toString());
          setStatusNumeric(forecast.getLow(), forecastXElem.elem("low").elem("fahrenheit").text().toString());

          setStatusString(forecast.getWeatherSummary(), forecastXElem.elem("conditions").text().toString());
          setStatusEnum(forecast.getState(), BWeatherState.make( forecast.getWeatherSummary().getValue()));
          setStatusNumeric(forecast.getPrecipChance(), forecastXElem.elem("pop").text().toString());

          try {
            int year = Integer.parseInt(forecastXElem.elem("date").elem("year").text().toString());
            // The code subtracts one from the feed's month before BMonth.make, so month "3" passes
            // 2.
            BMonth month = BMonth.make(Integer.parseInt(forecastXElem.elem("date").elem("month").text().toString()) - 1);
            int day = Integer.parseInt(forecastXElem.elem("date").elem("day").text().toString());

            forecast.setDate(BAbsTime.make(year, month, day));
          }catch(NumberFormatException nfe) {
              // A forecast whose date does not parse is still added, with a NULL date that is then
              // passed to setSun.
              forecast.setDate(BAbsTime.NULL);
          }
          

          forecast.setLastUpdate( BAbsTime.now());

          forecast.setSun(forecast.getDate(), getLatitude(), getLongitude());      

          newForecasts.add(forecast);
      }

      report.setForecast((BForecast[]) newForecasts.trim());
      
      // The level check avoids building the message string when fine logging is off.
      if (BWeatherService.log.isLoggable(Level.FINE)) BWeatherService.log.log(Level.FINE, "Updated weather for " + toString());      
      current.setLastUpdate(BAbsTime.now());
      // Statuses become ok only after every value has been written; the loop covers the report's
      // BForecast children.
      report.getCurrent().setStatus(BStatus.ok);
      for (BForecast f : report.getChildren(BForecast.class)) {
          f.setStatus(BStatus.ok);
      }
    }
    catch (Exception e)
    {
        // The report's own status is not changed here, so it stays fault after a feed error, or ok
        // if the failure came after that check.
        report.getCurrent().setStatus(BStatus.stale);
        for (BForecast f : report.getChildren(BForecast.class)) {
            f.setStatus(BStatus.stale);
        }

        BWeatherService.log.log(Level.SEVERE, "Updating weather failed for " + toString(), e);
    }
  }
  
  /**
   * Helper methods to set status on weather state values. Null parm is interpreted as null status.
   */
  private void setStatusString(BStatusString n, String v) throws Exception
  {
      try 
      {
          // Status is set before the value; if either setter throws, the status falls back to
          // NULL.
          if (v != null)
          {
              n.setStatus(BStatus.ok);            
              n.setValue(v);
          }
          else
          {
              n.setStatus(BStatus.NULL);                         
          }
      }catch(Exception e) {
          n.setStatus(BStatus.NULL);
      }
  }
  
  private void setStatusNumeric(BStatusNumeric n, String v) throws Exception
  {
      try 
      {
          // "NA" and any text starting with "-999" count as missing: "-9999.00" gives NULL status,
          // while "72.5" gives ok with 72.5.
          if (v == null || v.equals("NA") || v.startsWith("-999"))
          {
              n.setStatus(BStatus.NULL);
          }
          else
          {
            n.setStatus(BStatus.ok);
            // Unparsable text such as "abc" throws here after the status was already set to ok;
            // the catch resets it to NULL, and the previous value stays in place.
            n.setValue(Double.parseDouble(v));
          }
      }catch(Exception e) {
          n.setStatus(BStatus.NULL);
      } 
  }
  
  /**
   * Set the status of a BStatusEnum (state for instance) passing in the BEnum we should set.
   */
  private void setStatusEnum(BStatusEnum se, BEnum v) throws Exception
  {
      try 
      {
          // A null BEnum gives NULL status; callers pass BWeatherState.make results or fixed
          // BWindDirection values.
          if (v != null)
          {
              se.setStatus(BStatus.ok);
              se.setValue(v);
          }
          else
          {
              se.setStatus(BStatus.NULL);   
          }
      }catch(Exception e) {
        se.setStatus(BStatus.NULL);
      }            
  }
  
}
