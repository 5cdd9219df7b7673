// Stand-in for the host framework: encodes a value as box JSON text: {"t": type spec, "v": encoded simple} or {"t": type spec, "s": {property: value...}}, nested ones in turn.
package com.tridium.box.json;

import java.io.IOException;

import javax.baja.sys.BComplex;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

import com.google.gson.JsonObject;

public final class BsonEncoderPlugin
{
  private BsonEncoderPlugin() {}

  public static String marshal(BValue value) throws IOException { return encode(value).toString(); }

  static JsonObject encode(BValue value) throws IOException
  {
    JsonObject o = new JsonObject();
    o.addProperty("t", value.getType().getTypeSpec().toString());
    if (value instanceof BSimple) o.addProperty("v", ((BSimple)value).encodeToString());
    else if (value instanceof BComplex)
    {
      JsonObject slots = new JsonObject();
      BComplex c = (BComplex)value;
      for (Property p : c.getPropertiesArray())
      {
        BValue v = c.get(p);
        if (v != null) slots.add(p.getName(), encode(v));
      }
      o.add("s", slots);
    }
    return o;
  }
}
