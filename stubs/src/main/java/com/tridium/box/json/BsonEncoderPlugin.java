// Stand-in for the host framework: a value as JSON for browser scripts: {"t": type spec, "v": encoded simple} or {"t": type spec, "s": {property: value...}}.
package com.tridium.box.json;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

import com.google.gson.JsonObject;

public final class BsonEncoderPlugin
{
  private BsonEncoderPlugin() {}

  public static String marshal(BValue value) throws Exception { return toJson(value).toString(); }

  static JsonObject toJson(BValue value) throws Exception
  {
    JsonObject o = new JsonObject();
    o.addProperty("t", String.valueOf(value.getType()));
    if (value instanceof BSimple) o.addProperty("v", ((BSimple)value).encodeToString());
    else if (value instanceof BComplex)
    {
      JsonObject slots = new JsonObject();
      BComplex c = (BComplex)value;
      for (Property p : c.getPropertiesArray()) slots.add(p.getName(), toJson(c.get(p)));
      o.add("s", slots);
    }
    return o;
  }
}
