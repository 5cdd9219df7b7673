// Stand-in for the host framework: encodes a component as box JSON text (its type and its properties, nested ones in turn).
package com.tridium.box.json;

import java.io.IOException;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

import com.google.gson.JsonObject;

public final class BsonEncoderPlugin
{
  private BsonEncoderPlugin() {}

  public static String marshal(BComponent c) throws IOException { return encode(c).toString(); }

  private static JsonObject encode(BComplex c)
  {
    JsonObject o = new JsonObject();
    o.addProperty("t", c.getType().getTypeSpec().toString());
    JsonObject slots = new JsonObject();
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (v instanceof BComplex) slots.add(p.getName(), encode((BComplex)v));
      else slots.addProperty(p.getName(), v == null ? null : v.toString());
    }
    o.add("s", slots);
    return o;
  }
}
