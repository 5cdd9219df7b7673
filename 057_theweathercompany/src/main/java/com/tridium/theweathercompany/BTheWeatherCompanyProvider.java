package com.tridium.theweathercompany;

import com.tridium.json.JSONObject;
import com.tridium.theweathercompany.json.JSONObjectWrapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BMonth;
import javax.baja.sys.BString;
import javax.baja.sys.BTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.weather.BCurrentConditions;
import javax.baja.weather.BForecast;
import javax.baja.weather.BWeatherProvider;
import javax.baja.weather.BWeatherReport;
import javax.baja.weather.BWeatherService;
import javax.baja.weather.BWindDirection;

/**
 * This implementation, when added and enabled will connect to the
 * "The Weather Company" (TWC) weather service and provide a {@link BWeatherReport}
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(name = "latitude",
    type = "double",
    defaultValue = "37.55",
    facets = @Facet("BFacets.make(new String[] {" +
      "BFacets.UNITS,BFacets.PRECISION,BFacets.MAX,BFacets.MIN},new BIDataValue[] {" +
      "BUnit.getUnit(\"degrees angular\")," +
      "BInteger.make(5)," +
      "BDouble.make(90)," +
      "BDouble.make(-90)," +
      "})")),
  @NiagaraProperty(name = "longitude",
    type = "double",
    defaultValue = "-77.46",
    facets = @Facet("BFacets.make(new String[] {" +
      "BFacets.UNITS,BFacets.PRECISION,BFacets.MAX,BFacets.MIN} ,new BIDataValue[] {" +
      "BUnit.getUnit(\"degrees angular\")," +
      "BInteger.make(5)," +
      "BDouble.make(180)," +
      "BDouble.make(-180)," +
      "})")),
  @NiagaraProperty(name = "locationName",
    type = "String", flags = Flags.READONLY,
    defaultValue = ""),
  @NiagaraProperty(name = "weatherServer", flags = Flags.READONLY | Flags.HIDDEN,
    type = "String", defaultValue = "\"api.weather.com\""),
  @NiagaraProperty(name = "aggregateUrl", flags = Flags.READONLY | Flags.HIDDEN,
    type = "String", defaultValue = "/v3/aggcommon/v3-location-point;" +
    "v3-wx-observations-current;" +
    "v3-wx-forecast-daily-15day?" +
    "geocode=%f,%f&language=%s&" +
    "units=e&format=json&" +
    "apiKey=%s"),
  @NiagaraProperty(name = "language", flags = Flags.READONLY | Flags.HIDDEN,
    type = "String", defaultValue = "\"en-US\""),
  @NiagaraProperty(name = "forecastDate", flags = Flags.READONLY | Flags.HIDDEN,
    type = "BAbsTime", defaultValue = "BAbsTime.NULL"),
  @NiagaraProperty(
    name = "forecastHigh",
    type = "String", flags = Flags.READONLY | Flags.HIDDEN, defaultValue = "")
})
public class BTheWeatherCompanyProvider
  extends BWeatherProvider
{

//region Latitude Property
  /**
   * Latitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :latitude
   *
   * @see #getLatitude
   * @see #setLatitude
   */
  public static final Property latitude = newProperty(0, 37.55,
    BFacets.make(new String[]{"units", "precision", "max", "min"}, new javax.baja.data.BIDataValue[]{
      javax.baja.units.BUnit.getUnit("degrees angular"),
      BInteger.make(5),
      BDouble.make(90.0),
      BDouble.make(-90.0),}));

  /**
   * Get the <code>latitude</code> property.
   * Latitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :latitude
   *
   * @see #latitude
   */
  public double getLatitude() {
    return getDouble(latitude);
  }

  /**
   * Set the <code>latitude</code> property.
   * Latitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :latitude
   *
   * @see #latitude
   */
  public void setLatitude(double v) {
    setDouble(latitude, v, null);
  }
//endregion

//region Longitude Property
  /**
   * Longitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :longitude
   *
   * @see #getLongitude
   * @see #setLongitude
   */
  public static final Property longitude = newProperty(0, -77.46,
    BFacets.make(new String[]{"units", "precision", "max", "min"}, new javax.baja.data.BIDataValue[]{
      javax.baja.units.BUnit.getUnit("degrees angular"),
      BInteger.make(5),
      BDouble.make(180.0),
      BDouble.make(-180.0),}));

  /**
   * Get the <code>longitude</code> property.
   * Longitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :longitude
   *
   * @see #longitude
   */
  public double getLongitude() {
    return getDouble(longitude);
  }

  /**
   * Set the <code>longitude</code> property.
   * Longitude - this location is used for the forecast and current
   * conditions. It can be changed as wanted and an update will be
   * executed.
   * Slot :longitude
   *
   * @see #longitude
   */
  public void setLongitude(double v) {
    setDouble(longitude, v, null);
  }
//endregion

//region Location Name Property
  /**
   * Location Name - populated with the city of the location
   * Slot :locationName
   *
   * @see #getLocationName
   * @see #setLocationName
   */
  public static final Property locationName = newProperty(Flags.READONLY, "", null);

  /**
   * Get the <code>locationName</code> property.
   * Location Name - populated with the city of the location
   * Slot :locationName
   *
   * @see #locationName
   */
  public String getLocationName() {
    return getString(locationName);
  }

  /**
   * Set the <code>locationName</code> property.
   * Location Name - populated with the city of the location
   * Slot :locationName
   *
   * @see #locationName
   */
  public void setLocationName(String v) {
    setString(locationName, v, null);
  }
//endregion

//region Weather Server Property
  /**
   * Weather Server
   * Slot :weatherServer
   *
   * @see #getWeatherServer
   * @see #setWeatherServer
   */
  public static final Property weatherServer = newProperty(Flags.READONLY | Flags.HIDDEN, "api.weather.com", null);

  /**
   * Get the <code>weatherServer</code> property.
   * Weather Server
   * Slot :weatherServer
   *
   * @see #weatherServer
   */
  public String getWeatherServer() {
    return getString(weatherServer);
  }

  /**
   * Set the <code>weatherServer</code> property.
   * Weather Server
   * Slot :weatherServer
   *
   * @see #weatherServer
   */
  public void setWeatherServer(String v) {
    setString(weatherServer, v, null);
  }
//endregion

//region Aggregate Url Property
  /**
   * Aggregate URL
   * Slot :aggregateUrl
   *
   * @see #getAggregateUrl
   * @see #setAggregateUrl
   */
  public static final Property aggregateUrl = newProperty(Flags.READONLY | Flags.HIDDEN, "/v3/aggcommon/v3-location-point;v3-wx-observations-current;v3-wx-forecast-daily-15day?geocode=%f,%f&language=%s&units=e&format=json&apiKey=%s", null);

  /**
   * Get the <code>aggregateUrl</code> property.
   * Aggregate URL
   * Slot :aggregateUrl
   *
   * @see #aggregateUrl
   */
  public String getAggregateUrl() {
    return getString(aggregateUrl);
  }

  /**
   * Set the <code>aggregateUrl</code> property.
   * Aggregate URL
   * Slot :aggregateUrl
   *
   * @see #aggregateUrl
   */
  public void setAggregateUrl(String v) {
    setString(aggregateUrl, v, null);
  }
//endregion

//region Language Property
  /**
   * Language - Describes how the information will be formatted and returned.
   * Weather is served in several formats, languages,
   * etc.
   * Slot :language
   *
   * @see #getLanguage
   * @see #setLanguage
   */
  public static final Property language = newProperty(Flags.READONLY | Flags.HIDDEN, "en-US", null);

  /**
   * Get the <code>language</code> property.
   * Language - Describes how the information will be formatted and returned.
   * Weather is served in several formats, languages,
   * etc.
   * Slot :language
   *
   * @see #language
   */
  public String getLanguage() {
    return getString(language);
  }

  /**
   * Set the <code>language</code> property.
   * Language - Describes how the information will be formatted and returned.
   * Weather is served in several formats, languages,
   * etc.
   * Slot :language
   *
   * @see #language
   */
  public void setLanguage(String v) {
    setString(language, v, null);
  }
//endregion

//region Forecast Date Property
  /**
   * This property keeps track of when the forecast is taken
   * Slot :forecastDate
   *
   * @see #getForecastDate
   * @see #setForecastDate
   */
  public static final Property forecastDate = newProperty(Flags.READONLY | Flags.HIDDEN, BAbsTime.NULL, null);

  /**
   * Get the <code>forecastDate</code> property.
   * This property keeps track of when the forecast is taken
   * Slot :forecastDate
   *
   * @see #forecastDate
   */
  public BAbsTime getForecastDate() {
    return (BAbsTime) get(forecastDate);
  }

  /**
   * Set the <code>forecastDate</code> property.
   * This property keeps track of when the forecast is taken
   * Slot :forecastDate
   *
   * @see #forecastDate
   */
  public void setForecastDate(BAbsTime v) {
    set(forecastDate, v, null);
  }
//endregion

//region Forecast High Property
  /**
   * This property keeps the most accurate forecast high
   * Slot :forecastHigh
   *
   * @see #getForecastHigh
   * @see #setForecastHigh
   */
  public static final Property forecastHigh = newProperty(Flags.READONLY | Flags.HIDDEN, "", null);

  /**
   * Get the <code>forecastHigh</code> property.
   * This property keeps the most accurate forecast high
   * Slot :forecastHigh
   *
   * @see #forecastHigh
   */
  public String getForecastHigh() {
    return getString(forecastHigh);
  }

  /**
   * Set the <code>forecastHigh</code> property.
   * This property keeps the most accurate forecast high
   * Slot :forecastHigh
   *
   * @see #forecastHigh
   */
  public void setForecastHigh(String v) {
    setString(forecastHigh, v, null);
  }
//endregion

  //region Type
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BTheWeatherCompanyProvider.class);
  //endregion

  private static final int MAX_REDIRECTS = 5;
  // Updates are skipped while the last update is fewer than this many whole minutes old.
  private static final int UPDATE_INTERVAL_LIMIT_IN_MINUTES = 29;
  // An update that fails after this many minutes without success marks the current conditions
  // stale.
  private static final int STALE_DATA_AGE_IN_MINUTES = 120;
  private static final int NUMBER_OF_DAYS = 4;

  // Used when the weatherKey slot is missing or is neither a password nor a string.
  private static final String API_KEY = "YOUR_API_KEY";
  private static final String API_KEY_SLOT_NAME = "weatherKey";
  private static final String USE_HTTP_SLOT_NAME = "useHttp";

  @Override
  public String toString(Context cx) {
    return "The Weather Company" + (getLocationName().isEmpty() ? "" : " - " + getLocationName());
  }

  @Override
  public BIcon getIcon() {
    return icon;
  }

  @Override
  public void changed(Property p, Context cx) {
    // The superclass is notified first; the refresh below runs only while the component is
    // running.
    super.changed(p, cx);

    // Wait for the component to be running before acting on any property changes
    if (isRunning() &&
      (p.equals(longitude) || p.equals(latitude) || p.getName().equals(API_KEY_SLOT_NAME))) {
      // The provider must sit directly under a BWeatherReport, or this cast fails.
      BWeatherReport rpt = (BWeatherReport) getParent();
      //Clear current conditions if the location or key change
      rpt.setCurrent(new BCurrentConditions());
      BForecast[] forecasts = rpt.getForecast();
      for (BForecast forecast : forecasts) {
        // Iterates a snapshot array, so removing the children while looping is unaffected.
        rpt.remove(forecast);
      }
      // Clear forecast date
      setForecastDate(BAbsTime.NULL);
      updateReport();
      updateSunStatus();
    }
  }

  // Null is rejected so that getFeed can call the reader without a check.
  public void setFeedReader(FeedReader feedReader)
    throws TheWeatherCompanyException {
    if (feedReader == null) {
      throw new TheWeatherCompanyException("FeedReader cannot be null");
    }
    this.feedReader = feedReader;
  }

  private JSONObject getFeed()
  {
    String tempKey = getWeatherKey();
    if (tempKey == null) {
      BWeatherService.log.log(Level.SEVERE, "Unable to retrieve API key");
      return null;
    }
    // Argument order must match the pattern's %f,%f,%s,%s: latitude, longitude, language, key. %f
    // has six decimals and a decimal point in any locale, so 37.55 is sent as 37.550000.
    String uri = String.format(java.util.Locale.ROOT, getAggregateUrl(), getLatitude(), getLongitude(), getLanguage(), tempKey);
    try {
      return feedReader.getJsonFeed(getWeatherServer(), uri, MAX_REDIRECTS, useSecure());
    } catch (IOException ioe) {
      BWeatherService.log.log(Level.SEVERE, "Error retrieving weather data", ioe);
      return null;
    }
  }

  /** Retrieve the weather key from the weatherKey slot.
   * If not configured, returns a default API Key.
   * @return weather key for request.
   */
  private String getWeatherKey() {
    // weatherKey is a dynamic slot and may be absent. A BPassword or BString value is used;
    // anything else falls back to API_KEY.
    BValue weatherKey = get(API_KEY_SLOT_NAME);
    if (weatherKey == null) {
      return API_KEY;
    }
    if (weatherKey instanceof BPassword) {
      return ((BPassword) weatherKey).getValue();
    } if (weatherKey instanceof BString) {
      return ((BString) weatherKey).getString();
    }
    return API_KEY;
  }

  private boolean useSecure() {
    BValue useHttp = get(USE_HTTP_SLOT_NAME);
    // Only the presence of the useHttp slot switches off the secure connection; its value is never
    // read.
    return useHttp == null;
  }

  @Override
  public void updateReport()
  {
    if (BWeatherService.log.isLoggable(Level.FINE)) {
      BWeatherService.log.log(Level.FINE, "Starting weather update for " + getLatitude() + ", " + getLongitude());
    }

    // If the license enabled property is set to "false", the report isn't updated
    try
    {
      // Only an explicit "false" for the enabled attribute stops the update. A
      // FeatureNotLicensedException is ignored and the update continues.
      if ("false".equals(Sys.getLicenseManager().checkFeature("Tridium", "theWeatherCompany").get("enabled")))
      {
        if (BWeatherService.log.isLoggable(Level.SEVERE))
        {
          BWeatherService.log.log(Level.SEVERE, "The Weather Company feature disabled by license");
        }
        return;
      }
    }
    catch (FeatureNotLicensedException ignored)
    {

    }

    BWeatherReport report = (BWeatherReport) getParent();

    if (report.getCurrent().getLastUpdate() != BAbsTime.NULL) {
      // Minutes from the last update to now. A report updated 28 minutes ago is skipped; at 29
      // minutes or more it is fetched again.
      long delta = report.getCurrent().getLastUpdate().delta(BAbsTime.now()).getMinutes();
      if (delta < UPDATE_INTERVAL_LIMIT_IN_MINUTES) {
        if (BWeatherService.log.isLoggable(Level.FINE)) {
          BWeatherService.log.log(Level.FINE, "Weather updated less than thirty minutes ago");
        }
        return;
      }
    }

    // Set before fetching; any failure below turns it back to fault.
    report.setStatus(BStatus.ok);

    // getFeed returns null when no key is available or the request throws an IOException.
    JSONObjectWrapper weatherFeed = new JSONObjectWrapper(getFeed());

    if (weatherFeed.isEmpty()) {
      report.setStatus(BStatus.fault);

      // Current conditions are marked stale only when the last successful update is more than 120
      // minutes old.
      if (report.getCurrent().getLastUpdate().delta(BAbsTime.now()).getMinutes() > STALE_DATA_AGE_IN_MINUTES) {
        report.getCurrent().setStatus(BStatus.stale);
      }
      return;
    }

    JSONObjectWrapper locationData = weatherFeed.getJSONObject("v3-location-point");
    // A missing city yields an empty name, so toString shows no location suffix.
    String location = locationData.getJSONObject("location").getString("city", "");
    setLocationName(location);

    getCurrentObservations(weatherFeed, report);
    getForecasts(weatherFeed, report);

    if (BWeatherService.log.isLoggable(Level.FINE))
    {
      BWeatherService.log.log(Level.FINE, "Completed weather update for " + getLatitude() + ", " + getLongitude());
    }
  }

  /**
   * Fills the current conditions of the report from the observations in the feed.
   */
  protected void getCurrentObservations(JSONObjectWrapper weatherFeed, BWeatherReport weatherReport) {
    if (BWeatherService.log.isLoggable(Level.FINE)) {
      BWeatherService.log.log(Level.FINE, "Updating current conditions for " + getLatitude() + ", " + getLongitude());
    }

    JSONObjectWrapper currentObject = weatherFeed.getJSONObject("v3-wx-observations-current");
    BCurrentConditions currentConditions = weatherReport.getCurrent();

    // Without an observations block, the current conditions and the report both fault, but the
    // forecasts are still processed by updateReport.
    if (currentObject.isEmpty()) {
      currentConditions.setStatus(BStatus.fault);
      weatherReport.setStatus(BStatus.fault);
      return;
    }

    setStatusString(currentConditions.getWeatherSummary(), currentObject.getString("wxPhraseLong"));
    setStatusEnum(currentConditions.getState(), BTWCWeatherState.make(currentObject.getInteger("iconCode")).weatherState());
    setStatusNumeric(currentConditions.getTemp(), currentObject.getIntegerString("temperature"));
    setStatusNumeric(currentConditions.getHeatIndex(), currentObject.getIntegerString("temperatureHeatIndex"));
    setStatusNumeric(currentConditions.getDewPoint(), currentObject.getIntegerString("temperatureDewPoint"));
    setStatusNumeric(currentConditions.getVisibility(), currentObject.getDoubleString("visibility"));
    setStatusNumeric(currentConditions.getPressure(), currentObject.getDoubleString("pressureAltimeter"));
    setStatusNumeric(currentConditions.getWindGust(), currentObject.getIntegerString("windGust"));
    setStatusNumeric(currentConditions.getWindChill(), currentObject.getIntegerString("temperatureWindChill"));
    setStatusNumeric(currentConditions.getHumidity(), currentObject.getIntegerString("relativeHumidity"));
    setStatusNumeric(currentConditions.getWindSpeed(), currentObject.getIntegerString("windSpeed"));
    Integer windDirection = currentObject.getInteger("windDirection");
    // A missing direction gives a null enum, which setStatusEnum turns into a NULL status.
    setStatusEnum(currentConditions.getWindDirection(), windDirection == null ? null : BWindDirection.makeDegrees(windDirection));

    // Sunrise and sunset
    Long sunriseTimeUtc = currentObject.getLong("sunriseTimeUtc");
    Long sunsetTimeUtc = currentObject.getLong("sunsetTimeUtc");
    if (sunriseTimeUtc != null && sunsetTimeUtc != null) {
      // The feed gives epoch seconds. For example, 1580472000 becomes 1580472000000 ms.
      currentConditions.setSunrise(BTime.make(BAbsTime.make(TimeUnit.SECONDS.toMillis(sunriseTimeUtc))));
      currentConditions.setSunset(BTime.make(BAbsTime.make(TimeUnit.SECONDS.toMillis(sunsetTimeUtc))));
    } else {
      // Sunrise/sunset times are missing, so compute them manually
      currentConditions.setSun(getLongitude(), getLatitude());
    }

    String dayOrNight = currentObject.getString("dayOrNight");
    currentConditions.getSunDown().setValue(dayOrNight == null ? null : "N".equalsIgnoreCase(dayOrNight));
    currentConditions.getSunDown().setStatus(BStatus.ok);

    // Observed datetime
    Long validTimeUtc = currentObject.getLong("validTimeUtc");
    if (validTimeUtc != null) {
      currentConditions.setObserved(BAbsTime.make(TimeUnit.SECONDS.toMillis(validTimeUtc)));
    } else {
      // A missing observation time is recorded as NULL rather than left at the previous value.
      currentConditions.setObserved(BAbsTime.NULL);
    }

    //UPDATE DATETIME
    currentConditions.setLastUpdate(BAbsTime.now());

    // The lastUpdate set above is what the update-interval check in updateReport reads.
    currentConditions.setStatus(BStatus.ok);

    if (BWeatherService.log.isLoggable(Level.FINE)) {
      BWeatherService.log.log(Level.FINE, "Updated current conditions for " + getLatitude() + ", " + getLongitude());
    }
  }

  /**
   * Replaces the forecasts of the report with the daily forecasts in the feed.
   */
  protected void getForecasts(JSONObjectWrapper weatherFeed, BWeatherReport weatherReport) {
    if (BWeatherService.log.isLoggable(Level.FINE)) {
      BWeatherService.log.log(Level.FINE, "Updating forecast for " + getLatitude() + ", " + getLongitude());
    }

    JSONObjectWrapper forecastObject = weatherFeed.getJSONObject("v3-wx-forecast-daily-15day");
    // The daypart array is required, because every per-day phrase, icon and humidity value is read
    // from it.
    if (forecastObject.isEmpty() || !forecastObject.hasNonNullValue("daypart")) {
      weatherReport.setStatus(BStatus.fault);
      BWeatherService.log.log(Level.SEVERE, "Updating weather report failed: Unable to parse forecast");
      return;
    }

    // The first daypart element holds parallel arrays indexed by half-day.
    JSONObjectWrapper forecastParts = forecastObject.getJSONArray("daypart").getJSONObject(0);
    // Only the first NUMBER_OF_DAYS days of the 15-day feed are kept.
    BForecast[] forecasts = new BForecast[NUMBER_OF_DAYS];
    for (int i = 0; i < forecasts.length; i++) {
      BForecast forecast = new BForecast();
      String validTimeLocal = forecastObject.getJSONArray("validTimeLocal").getString(i);
      BAbsTime validDate = getDate(validTimeLocal);
      forecast.setDate(validDate == null ? BAbsTime.NULL : validDate);
      String highTemperature = forecastObject.getJSONArray("temperatureMax").getIntegerString(i);
      // Only the first day's high is cached. If the feed omits today's maximum, the cached high is
      // reused, but only when it was stored for the same forecast date.
      if (forecast.getDate() != BAbsTime.NULL && i == 0) {
        if (highTemperature != null) {
          setForecastHigh(highTemperature);
          setForecastDate(forecast.getDate());
        } else if (getForecastDate().equals(forecast.getDate())) {
          highTemperature = getForecastHigh();
        }
      }
      setStatusNumeric(forecast.getHigh(), highTemperature);
      String lowTemperature = forecastObject.getJSONArray("temperatureMin").getIntegerString(i);
      setStatusNumeric(forecast.getLow(), lowTemperature);
      // Each day has two parts; use the first one, falling back to the second if it is missing.
      String weatherSummary = forecastParts.getJSONArray("wxPhraseLong").getString(i * 2);
      if (weatherSummary == null) {
        weatherSummary = forecastParts.getJSONArray("wxPhraseLong").getString(i * 2 + 1);
      }
      setStatusString(forecast.getWeatherSummary(), weatherSummary);

      Integer iconCode = forecastParts.getJSONArray("iconCode").getInteger(i * 2);
      if (iconCode == null) {
        iconCode = forecastParts.getJSONArray("iconCode").getInteger(i * 2 + 1);
      }
      setStatusEnum(forecast.getState(), BTWCWeatherState.make(iconCode).weatherState());

      Integer pop = forecastParts.getJSONArray("precipChance").getInteger(i * 2);
      if (pop == null) {
        pop = forecastParts.getJSONArray("precipChance").getInteger(i * 2 + 1);
      } else {
        // When both halves are present they are averaged with integer division, so 35 and 40 give
        // 37.
        pop = (pop + forecastParts.getJSONArray("precipChance").getInteger(i * 2 + 1)) / 2;
      }
      setStatusNumeric(forecast.getPrecipChance(), pop.toString());

      Integer humidity = forecastParts.getJSONArray("relativeHumidity").getInteger(i * 2);
      if (humidity == null) {
        humidity = forecastParts.getJSONArray("relativeHumidity").getInteger(i * 2 + 1);
      } else {
        humidity = (humidity + forecastParts.getJSONArray("relativeHumidity").getInteger(i * 2 + 1)) / 2;
      }
      setStatusNumeric(forecast.getHumidity(), humidity.toString());

      Integer windSpeed = forecastParts.getJSONArray("windSpeed").getInteger(i * 2);
      if (windSpeed == null) {
        windSpeed = forecastParts.getJSONArray("windSpeed").getInteger(i * 2 + 1);
      } else {
        windSpeed = (windSpeed + forecastParts.getJSONArray("windSpeed").getInteger(i * 2 + 1)) / 2;
      }
      setStatusNumeric(forecast.getWindSpeed(), windSpeed.toString());

      // Sunrise and sunset
      Long sunriseTimeUtc = forecastObject.getJSONArray("sunriseTimeUtc").getLong(i);
      Long sunsetTimeUtc = forecastObject.getJSONArray("sunsetTimeUtc").getLong(i);
      if (sunriseTimeUtc != null && sunsetTimeUtc != null) {
        forecast.setSunrise(BTime.make(BAbsTime.make(TimeUnit.SECONDS.toMillis(sunriseTimeUtc))));
        forecast.setSunset(BTime.make(BAbsTime.make(TimeUnit.SECONDS.toMillis(sunsetTimeUtc))));
      } else if (forecast.getDate() != BAbsTime.NULL){
        // Sunrise/sunset times are missing, so compute them manually
        forecast.setSun(forecast.getDate(), getLatitude(), getLongitude());
      }

      //UPDATE DATETIME
      forecast.setLastUpdate(BAbsTime.now());
      forecasts[i] = forecast;
    }
    // The whole forecast array is replaced on every successful parse.
    weatherReport.setForecast(forecasts);

    if (BWeatherService.log.isLoggable(Level.FINE)) {
      BWeatherService.log.log(Level.FINE, "Updated forecast for " + getLatitude() + ", " + getLongitude());
    }
  }

  // Returns null for a null string or one not matching TWC_PATTERN. Only the date is used; the
  // time and offset are ignored. The month in the string is 1-based while BMonth.make is 0-based,
  // so "2020-01-31T07:00:00-0500" gives 31 January 2020.
  private static BAbsTime getDate(String timeDateString) {
    if (timeDateString == null) {
      return null;
    }
    Matcher matcher = TWC_PATTERN.matcher(timeDateString);
    if (!matcher.matches()) {
      return null;
    }
    return BAbsTime.make(Integer.parseInt(matcher.group("year")),
      BMonth.make(Integer.parseInt(matcher.group("month")) - 1),
      Integer.parseInt(matcher.group("day")));
  }

  // A null value sets the status to NULL and leaves the previous value in place.
  private static void setStatusString(BStatusString n, String v)
  {
    if (v != null)
    {
      n.setStatus(BStatus.ok);
      n.setValue(v);
    }
    else
    {
      n.setStatus(BStatus.NULL);
    }

  }

  // A null value sets the status to NULL and keeps the previous value. A non-null value must parse
  // as a double.
  private static void setStatusNumeric(BStatusNumeric n, String v)
  {
    if (v != null)
    {
      n.setStatus(BStatus.ok);
      n.setValue(Double.parseDouble(v));
    }
    else
    {
      n.setStatus(BStatus.NULL);
    }
  }

  // A null value sets the status to NULL and keeps the previous enum.
  private static void setStatusEnum(BStatusEnum se, BEnum v)
  {
    if (v != null)
    {
      se.setStatus(BStatus.ok);
      se.setValue(v);
    }
    else
    {
      se.setStatus(BStatus.NULL);
    }
  }

  // Accepts years 1970 through 9999.
  public static final String YEAR_SINCE_1970 = "(?<year>((19[7-9][\\d]|[2-9][\\d]{3})))";
  private static final String YEAR = "(?<year>((19[7-9][\\d]|[2-9][\\d]{3})))";
  public static final String MONTH = "(?<month>(0[1-9]|1[0-2]))";
  public static final String DAY = "(?<day>(0[1-9]|[12][\\d]|3[01]))";
  private static final String HOUR = "([01][\\d]|[2][0-3])";
  private static final String MINUTE_OR_SECOND = "([0-5][\\d])";
  private static final String PLUS_OR_MINUS = "([+|\\-])";
  // Offsets span 00 to 14 hours, with minutes only on the quarter hour.
  private static final String OFFSET_HOUR = "(0[\\d]|1[0-4])";
  private static final String OFFSET_MINUTE = "(00|15|30|45)";

  // Local date time with offset, e.g. 2020-01-31T07:00:00-0500
  private static final String TWC_STRING =
    YEAR_SINCE_1970 + "-" +
    MONTH + "-" +
    DAY + "T" +
    HOUR + ":" +
    MINUTE_OR_SECOND + ":" +
    MINUTE_OR_SECOND + PLUS_OR_MINUS +
    OFFSET_HOUR + OFFSET_MINUTE;

  private static final Pattern TWC_PATTERN = Pattern.compile(TWC_STRING);

  private static final BIcon icon = BIcon.make("module://theWeatherCompany/icons/theweathercompany.png");

  // The default reader, which setFeedReader can replace.
  private FeedReader feedReader = new FeedReader();
}
