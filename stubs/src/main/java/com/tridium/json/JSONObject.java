// Stand-in for the host framework: a JSON object (names to values), kept over gson.
package com.tridium.json;

import java.util.Iterator;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JSONObject
{
  public JSONObject() { this(new JsonObject()); }

  JSONObject(JsonObject o) { this.o = o; }

  /**
   * A null value is stored here as JSON null, where the framework's put removes the key. A NaN or
   * infinite number is also kept, where the framework's put throws.
   */
  public JSONObject put(String key, Object value) { o.add(key, JSONArray.toJson(value)); return this; }

  public Iterator<String> keys() { return o.keySet().iterator(); }

  /** The value of the key as text; a missing key is an error. */
  public String getString(String key)
  {
    JsonElement e = need(key);
    return e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  static JSONObject of(Map<?, ?> m)
  {
    JSONObject j = new JSONObject();
    m.forEach((k, v) -> j.put(String.valueOf(k), v));
    return j;
  }

  public String toString() { return o.toString(); }

  final JsonObject o;

  /** Parses the text of a JSON object. */
  public JSONObject(String text)
  {
    JsonElement e;
    try { e = com.google.gson.JsonParser.parseString(text); }
    catch (RuntimeException x) { throw new JSONException("Invalid JSON: " + x.getMessage()); }
    if (e == null || !e.isJsonObject()) throw new JSONException("A JSONObject text must begin with '{'");
    o = e.getAsJsonObject();
  }

  public boolean has(String key) { return o.has(key); }
  public boolean isNull(String key) { JsonElement e = o.get(key); return e == null || e.isJsonNull(); }
  public int length() { return o.size(); }
  public Object get(String key) { return JSONArray.fromJson(need(key)); }
  public JSONObject getJSONObject(String key) { return JSONArray.asObject(need(key), "JSONObject[" + key + "]"); }
  public JSONArray getJSONArray(String key) { return JSONArray.asArray(need(key), "JSONObject[" + key + "]"); }
  public int getInt(String key) { return JSONArray.number(need(key), "JSONObject[" + key + "]").intValue(); }
  public long getLong(String key) { return JSONArray.number(need(key), "JSONObject[" + key + "]").longValue(); }
  public double getDouble(String key) { return JSONArray.number(need(key), "JSONObject[" + key + "]").doubleValue(); }

  private JsonElement need(String key)
  {
    JsonElement e = o.get(key);
    if (e == null) throw new JSONException("JSONObject[" + key + "] not found");
    return e;
  }
}
