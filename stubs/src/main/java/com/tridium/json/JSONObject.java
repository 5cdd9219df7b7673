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

  public JSONObject put(String key, Object value) { o.add(key, JSONArray.toJson(value)); return this; }

  public Iterator<String> keys() { return o.keySet().iterator(); }

  /** The value of the key as text; a missing key is an error. */
  public String getString(String key)
  {
    JsonElement e = o.get(key);
    if (e == null) throw new JSONException("JSONObject[" + key + "] not found");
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
}
