// Stand-in for the host framework: a value back from the JSON that BsonEncoderPlugin writes.
package com.tridium.box.json;

import java.util.Map;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class BsonDecoderPlugin
{
  private BsonDecoderPlugin() {}

  public static BValue unmarshal(String json) throws Exception { return fromJson(JsonParser.parseString(json).getAsJsonObject()); }

  static BValue fromJson(JsonObject o) throws Exception
  {
    BValue v = (BValue)Sys.getType(o.get("t").getAsString()).getInstance();
    if (v instanceof BSimple) return (BValue)((BSimple)v).decodeFromString(o.get("v").getAsString());
    if (v instanceof BComplex && o.has("s"))
    {
      BComplex c = (BComplex)v;
      for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("s").entrySet())
      {
        BValue child = fromJson(e.getValue().getAsJsonObject());
        if (c.getProperty(e.getKey()) != null) c.set(e.getKey(), child);
        else if (c instanceof BComponent) ((BComponent)c).add(e.getKey(), child);
      }
    }
    return v;
  }
}
