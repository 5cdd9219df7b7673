// Stand-in for the host framework: a JSON array, read from text or made from a collection, kept over gson.
package com.tridium.json;

import java.util.Collection;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

public class JSONArray
{
  public JSONArray(String text)
  {
    try { a = JsonParser.parseString(text).getAsJsonArray(); }
    catch (RuntimeException e) { throw new JSONException("Not a JSON array: " + text); }
  }

  public JSONArray(Collection<?> values) { a = new JsonArray(); for (Object v : values) a.add(toJson(v)); }

  public JSONArray(Object[] values) { this(java.util.Arrays.asList(values)); }

  public int length() { return a.size(); }

  /** The element: a JSONObject, a JSONArray, a string, a number, a boolean or null. */
  public Object get(int i) { return fromJson(a.get(i)); }

  public String toString() { return a.toString(); }

  static JsonElement toJson(Object v)
  {
    if (v == null) return JsonNull.INSTANCE;
    if (v instanceof JSONObject) return ((JSONObject)v).o;
    if (v instanceof JSONArray) return ((JSONArray)v).a;
    if (v instanceof Map) return JSONObject.of((Map<?, ?>)v).o;
    if (v instanceof Collection) return new JSONArray((Collection<?>)v).a;
    if (v instanceof Number) return new JsonPrimitive((Number)v);
    if (v instanceof Boolean) return new JsonPrimitive((Boolean)v);
    return new JsonPrimitive(v.toString());
  }

  static Object fromJson(JsonElement e)
  {
    if (e.isJsonNull()) return null;
    if (e.isJsonObject()) return new JSONObject(e.getAsJsonObject());
    if (e.isJsonArray()) { JSONArray j = new JSONArray(java.util.Collections.emptyList()); j.a.addAll(e.getAsJsonArray()); return j; }
    JsonPrimitive p = e.getAsJsonPrimitive();
    if (p.isBoolean()) return p.getAsBoolean();
    // A parsed number comes back as gson's lazily parsed Number, not as the Integer, Long or
    // Double that the framework's class returns.
    if (p.isNumber()) return p.getAsNumber();
    return p.getAsString();
  }

  final JsonArray a;

  public JSONArray() { this(java.util.Collections.emptyList()); }

  public JSONObject getJSONObject(int i) { return asObject(at(i), "JSONArray[" + i + "]"); }
  public JSONArray getJSONArray(int i) { return asArray(at(i), "JSONArray[" + i + "]"); }
  public int getInt(int i) { return number(at(i), "JSONArray[" + i + "]").intValue(); }
  public long getLong(int i) { return number(at(i), "JSONArray[" + i + "]").longValue(); }
  public double getDouble(int i) { return number(at(i), "JSONArray[" + i + "]").doubleValue(); }
  public String getString(int i) { JsonElement e = at(i); return e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
  public boolean isNull(int i) { return i < 0 || i >= a.size() || a.get(i).isJsonNull(); }

  private JsonElement at(int i)
  {
    // Only the typed getters check the index here; get(i) passes the index straight to gson, which
    // throws IndexOutOfBoundsException, not the JSONException that the framework's get throws.
    if (i < 0 || i >= a.size()) throw new JSONException("JSONArray[" + i + "] not found");
    return a.get(i);
  }

  static JSONObject asObject(JsonElement e, String what)
  {
    if (!e.isJsonObject()) throw new JSONException(what + " is not a JSONObject");
    return new JSONObject(e.getAsJsonObject());
  }

  static JSONArray asArray(JsonElement e, String what)
  {
    if (!e.isJsonArray()) throw new JSONException(what + " is not a JSONArray");
    return (JSONArray)fromJson(e);
  }

  /** The number of a number or of a text that is one. */
  static Number number(JsonElement e, String what)
  {
    if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return e.getAsNumber();
    try { if (e.isJsonPrimitive()) return Double.valueOf(e.getAsString()); } catch (NumberFormatException x) { /* below */ }
    throw new JSONException(what + " is not a number");
  }
}
