// Stand-in for the host framework: writes one box answer as JSON: objects, keys, arrays and values (ords and other
// values as their text).
package com.tridium.box.json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import com.google.gson.stream.JsonWriter;

public class BoxWriter
{
  public BoxWriter() { out = new JsonWriter(text); out.setLenient(true); }

  public BoxWriter object() { return run(() -> out.beginObject()); }
  public BoxWriter endObject() { return run(() -> out.endObject()); }
  public BoxWriter array() { return run(() -> out.beginArray()); }
  public BoxWriter endArray() { return run(() -> out.endArray()); }
  public BoxWriter key(String key) { return run(() -> out.name(key)); }

  public BoxWriter value(Object v)
  {
    return run(() -> {
      if (v == null) out.nullValue();
      else if (v instanceof Boolean) out.value((Boolean)v);
      else if (v instanceof Number) out.value((Number)v);
      else out.value(String.valueOf(v));
    });
  }

  /** What has been written. */
  public String toString() { return text.toString(); }

  private interface Step { void run() throws IOException; }
  private BoxWriter run(Step s)
  {
    try { s.run(); } catch (IOException e) { throw new UncheckedIOException(e); }
    return this;
  }

  private final StringWriter text = new StringWriter();
  private final JsonWriter out;
}
