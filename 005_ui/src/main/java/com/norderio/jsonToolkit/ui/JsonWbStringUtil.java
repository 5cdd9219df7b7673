/*
 * Re-serializes a JSON string through one shared pretty-printing Gson instance.
 */
package com.norderio.jsonToolkit.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Parses and pretty-prints a JSON string.
 *
 */
public final class JsonWbStringUtil
{
  private JsonWbStringUtil() { }

  public static String indent(String originalJson)
  {
    JsonElement je = new JsonParser().parse(originalJson);
    String result = gson.toJson(je);
    // A JSON null literal prints as "null" and is returned as Java null instead.
    return result.equals("null") ? null : result;
  }

  private static final Gson gson = new GsonBuilder().setPrettyPrinting().create();
}
