// Stand-in for the host framework: a fox message of named text fields.
package com.tridium.fox.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class FoxMessage
{
  public void add(String name, String value) { fields.put(name, value); }
  public String getString(String name) { return fields.get(name); }
  public String toString() { return fields.toString(); }

  private final Map<String, String> fields = new LinkedHashMap<>();

  public void add(String name, int value) { add(name, String.valueOf(value)); }
  public void add(String name, byte[] value) { add(name, java.util.Base64.getEncoder().encodeToString(value)); }
  public String getString(String name, String def) { String v = fields.get(name); return v == null ? def : v; }
  public int getInt(String name, int def) { String v = fields.get(name); return v == null ? def : Integer.parseInt(v); }
  public byte[] getBlob(String name) { String v = fields.get(name); return v == null ? null : java.util.Base64.getDecoder().decode(v); }
  public void dump() { System.out.println(this); }

  /** The fields as name, value pairs (for the wire); fill() reads them back. */
  public String[] pairs() { java.util.List<String> l = new java.util.ArrayList<>(); fields.forEach((k, v) -> { l.add(k); l.add(v); }); return l.toArray(new String[0]); }
  public <T extends FoxMessage> T fill(String[] a, int from) { for (int i = from; i + 1 < a.length; i += 2) fields.put(a[i], a[i + 1]); @SuppressWarnings("unchecked") T t = (T)this; return t; }
}
