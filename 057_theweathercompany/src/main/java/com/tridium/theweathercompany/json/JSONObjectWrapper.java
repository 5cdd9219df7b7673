/*
 * Gives the same failure-tolerant access to a JSONObject by key that JSONArrayWrapper gives to an
 * array by index. The typed getters turn a JSONException into null, record it in lastException and
 * log it at FINE; the overloads with a default replace that null, and the String overloads format
 * the numeric results. Child objects and arrays come back as new wrappers, empty when the key is
 * missing or holds another type, so getJSONObject("a").getDouble("b", 0.0) yields 0.0 instead of
 * throwing when "a" is absent. isEmpty lets a caller detect that empty fallback.
 */
package com.tridium.theweathercompany.json;

import com.tridium.json.JSONException;
import com.tridium.json.JSONObject;

import java.util.logging.Level;

import javax.baja.weather.BWeatherService;

public class JSONObjectWrapper {

  private final JSONObject wrappedJSON;
  private JSONException lastException;

  public JSONObjectWrapper() {
    wrappedJSON = new JSONObject();
  }

  public JSONObjectWrapper(JSONObject jsonObject) {
    if (jsonObject != null) {
      // Copied by re-parsing its text, so later changes to the caller's object and to this wrapper
      // stay separate.
      wrappedJSON = new JSONObject(jsonObject.toString());
    } else {
      wrappedJSON = new JSONObject();
    }

  }

  public JSONObject unwrap() {
    return wrappedJSON;
  }

  public JSONObjectWrapper getJSONObject(String key) {
    try {
      return new JSONObjectWrapper(wrappedJSON.getJSONObject(key));
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find JSONObject - " + key);
      }
    }

    // Reached only after the catch, since the try returns on success.
    return new JSONObjectWrapper();
  }

  public JSONArrayWrapper getJSONArray(String key) {
    try {
      return new JSONArrayWrapper(wrappedJSON.getJSONArray(key));
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find JSONArray - " + key);
      }
    }

    return new JSONArrayWrapper();
  }

  public double getDouble(String key, double defaultValue) {
    final Double output = getDouble(key);
    return output == null ? defaultValue : output;
  }

  public int getInteger(String key, int defaultValue) {
    final Integer output = getInteger(key);
    return output == null ? defaultValue : output;
  }

  public long getLong(String key, long defaultValue) {
    final Long output = getLong(key);
    return output == null ? defaultValue : output;
  }

  public String getString(String key, String defaultValue) {
    final String output = getString(key);
    return output == null ? defaultValue : output;
  }


  /**
   * getDouble also accepts integer values, so a stored 5 comes back as 5.0.
   */
  public Double getDouble(String key) {
    Double output;
    try {
      output = wrappedJSON.getDouble(key);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Double - " + key);
      }
      return null;
    }

    return output;
  }

  /**
   * Any JSONException ends as null, whatever its cause; getLastException keeps the exception for
   * callers that need it.
   */
  public Integer getInteger(String key) {
    Integer output;
    try {
      output = wrappedJSON.getInt(key);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Integer - " + key);
      }
      return null;
    }

    return output;
  }


  public Long getLong(String key) {
    Long output;
    try {
      output = wrappedJSON.getLong(key);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Long - "+key);
      }
      return null;
    }
    return output;
  }

  public String getString(String key) {
    // A missing key and an explicit JSON null both give null here without setting lastException.
    if (!hasNonNullValue(key)) {
      return null;
    }

    return wrappedJSON.getString(key);
  }


  public String getDoubleString(String key, String defaultValue) {
    final String output = getDoubleString(key);
    return output == null ? defaultValue : output;
  }

  public String getIntegerString(String key, String defaultValue) {
    final String output = getIntegerString(key);
    return output == null ? defaultValue : output;
  }

  public String getLongString(String key, String defaultValue) {
    final String output = getLongString(key);
    return output == null ? defaultValue : output;
  }

  public String getDoubleString(String key) {
    final Double value = getDouble(key);
    // Double.toString formatting applies, so 5 gives "5.0" and 0.00001 gives "1.0E-5".
    return value == null ? null : value.toString();
  }

  public String getIntegerString(String key) {
    final Integer value = getInteger(key);
    return value == null ? null : value.toString();
  }

  public String getLongString(String key) {
    final Long value = getLong(key);
    return value == null ? null : value.toString();
  }


  public boolean hasNonNullValue(String key) {
    // has alone is true for a key whose value is JSON null; isNull excludes that case.
    return wrappedJSON.has(key) && !wrappedJSON.isNull(key);
  }

  public Object get(String key) {
    // The check keeps JSON null out of the result, so callers get a Java null rather than the
    // library's null marker.
    if (!hasNonNullValue(key)) {
      return null;
    }

    try {
      return wrappedJSON.get(key);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Object - " + key);
      }
    }

    return null;
  }

  public boolean isEmpty() {
    // An empty fallback wrapper has length 0, so this is true after a failed getJSONObject, and
    // also for a real {} value.
    return wrappedJSON.length() == 0;
  }

  public JSONException getLastException() {
    // Holds only the most recent failure; no getter clears it.
    return lastException;
  }

}
