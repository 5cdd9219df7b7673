/*
 * Wraps a JSONArray so that index lookups report failure by returning null, a default or an empty
 * wrapper rather than by throwing. The typed getters catch the JSONException from the underlying
 * array, store it in lastException and log it at FINE through the weather service logger. The
 * overloads with a default delegate to the nullable getters, and the String variants format those
 * same results, so all numeric conversion passes through getInteger, getDouble and getLong. Nested
 * arrays and objects come back as new wrappers, each with its own lastException.
 */
package com.tridium.theweathercompany.json;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONException;

import java.util.logging.Level;

import javax.baja.weather.BWeatherService;

public class JSONArrayWrapper {

  private final JSONArray wrappedArray;
  private JSONException lastException;

  public JSONArrayWrapper() {
    wrappedArray = new JSONArray();
  }

  public JSONArrayWrapper(JSONArray jsonArray) {
    if (jsonArray != null) {
      // Rebuilt from its serialized text, so the wrapper holds its own copy and changes made
      // through unwrap do not reach the caller's array.
      wrappedArray = new JSONArray(jsonArray.toString());
    } else {
      wrappedArray = new JSONArray();
    }
  }

  public JSONArray unwrap() {
    return wrappedArray;
  }

  public JSONArrayWrapper getJSONArray(int index) {
    try {
      // On a missing index or an entry that is not an array the caller gets an empty wrapper, so
      // chained lookups keep working and end in nulls or defaults.
      return new JSONArrayWrapper(wrappedArray.getJSONArray(index));
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find JSONArray at index " + index);
      }
      return new JSONArrayWrapper();
    }
  }

  public JSONObjectWrapper getJSONObject(int index) {
    try {
      return new JSONObjectWrapper(wrappedArray.getJSONObject(index));
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find JSONObject at index " + index);
      }
      return new JSONObjectWrapper();
    }
  }


  /**
   * key is an array index here; the default is used only when getDouble returns null, that is,
   * when the lookup threw.
   */
  public double getDouble(int key, double defaultValue) {
    final Double output = getDouble(key);
    return output == null ? defaultValue : output;
  }

  public int getInteger(int key, int defaultValue) {
    final Integer output = getInteger(key);
    return output == null ? defaultValue : output;
  }

  public long getLong(int key, long defaultValue) {
    final Long output = getLong(key);
    return output == null ? defaultValue : output;
  }

  public String getString(int key, String defaultValue) {
    final String output = getString(key);
    return output == null ? defaultValue : output;
  }


  /**
   * Every JSONException ends as null, whatever its cause, so a caller that needs the reason must
   * read getLastException.
   */
  public Integer getInteger(int index) {
    Integer output;
    try {
      output = wrappedArray.getInt(index);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Integer at index " + index);
      }
      return null;
    }

    return output;
  }


  public Double getDouble(int index) {
    Double output;
    try {
      output = wrappedArray.getDouble(index);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Double at index " + index);
      }
      return null;
    }

    return output;
  }

  public Long getLong(int index) {
    Long output;
    try {
      output = wrappedArray.getLong(index);
    } catch (JSONException ex) {
      lastException = ex;
      if (BWeatherService.log.isLoggable(Level.FINE)) {
        BWeatherService.log.log(Level.FINE, "Unable to find Long at index " + index);
      }
      return null;
    }

    return output;
  }

  /**
   * For a whole-number entry such as 5, getDouble yields 5.0 and this returns "5.0", whereas
   * getIntegerString returns "5".
   */
  public String getDoubleString(int key, String defaultValue) {
    final String output = getDoubleString(key);
    return output == null ? defaultValue : output;
  }

  public String getIntegerString(int key, String defaultValue) {
    final String output = getIntegerString(key);
    return output == null ? defaultValue : output;
  }


  public String getLongString(int key, String defaultValue) {
    final String output = getLongString(key);
    return output == null ? defaultValue : output;
  }

  public String getIntegerString(int index) {
    final Integer intValue = getInteger(index);
    return intValue == null ? null : Integer.toString(intValue);

  }

  public String getDoubleString(int index) {
    final Double doubleValue = getDouble(index);
    return doubleValue == null ? null : Double.toString(doubleValue);
  }

  public String getLongString(int index) {
    final Long longValue = getLong(index);
    return longValue == null ? null : Long.toString(longValue);
  }

  public String getString(int index) {
    // Missing and null entries return null without recording an exception, unlike the numeric
    // getters.
    if (!hasNonNullValue(index)) {
      return null;
    }

    return wrappedArray.getString(index);
  }


  public boolean hasNonNullValue(int index) {
    // The range test runs first, so isNull is only asked about valid positions; an index of -1 or
    // of length() gives false.
    return index >= 0 && index < wrappedArray.length() && !wrappedArray.isNull(index);
  }

  public int getLength() {
    return wrappedArray.length();
  }

  /**
   * Only the latest failure is kept, and successful lookups do not clear it, so a non-null value
   * may come from an earlier call.
   */
  public JSONException getLastException() {
    return lastException;
  }

}
