// Stand-in for the host framework: an immutable map of named values describing a slot or value.
package javax.baja.sys;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public final class BFacets extends BSimple implements Context
{
  public static final String FIELD_EDITOR = "fieldEditor";
  public static final String MIN = "min";
  public static final String MAX = "max";
  public static final String PRECISION = "precision";
  public static final String UNITS = "units";
  public static final String RANGE = "range";
  public static final String TRUE_TEXT = "trueText";
  public static final String FALSE_TEXT = "falseText";
  public static final String SHOW_SECONDS = "showSeconds";
  public static final String SHOW_MILLISECONDS = "showMilliseconds";

  public static final BFacets NULL = new BFacets(new TreeMap<>());
  public static final BFacets DEFAULT = NULL;

  public static BFacets make(String key, BObject value) { return make(new String[] { key }, new BObject[] { value }); }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2) { return make(new String[] { k1, k2 }, new BObject[] { v1, v2 }); }
  public static BFacets make(String key, boolean value) { return make(key, BBoolean.make(value)); }
  public static BFacets make(String key, int value) { return make(key, BInteger.make(value)); }
  public static BFacets make(String key, String value) { return make(key, BString.make(value)); }

  public static BFacets make(String[] keys, Object[] values)
  {
    TreeMap<String, BObject> m = new TreeMap<>();
    for (int i = 0; i < keys.length; ++i) if (values[i] != null) m.put(keys[i], (BObject)values[i]);
    return new BFacets(m);
  }

  public static BFacets make(Map<String, ? extends BObject> map) { return new BFacets(new TreeMap<>(map)); }

  /** The facets of a, with those of b added over them. */
  public static BFacets make(BFacets a, BFacets b)
  {
    TreeMap<String, BObject> m = new TreeMap<>(a == null ? NULL.map : a.map);
    if (b != null) m.putAll(b.map);
    return new BFacets(m);
  }

  public static BFacets makeBoolean(String trueText, String falseText)
  {
    return make(TRUE_TEXT, BString.make(trueText), FALSE_TEXT, BString.make(falseText));
  }

  public static BFacets makeNumeric(javax.baja.units.BUnit units, int precision)
  {
    return make(UNITS, units, PRECISION, BInteger.make(precision));
  }

  private BFacets(TreeMap<String, BObject> map) { this.map = map; }

  public BObject get(String key) { return map.get(key); }
  public BObject get(String key, BObject def) { BObject v = map.get(key); return v == null ? def : v; }
  public String gets(String key, String def) { BObject v = map.get(key); return v == null ? def : v.toString(); }
  public int geti(String key, int def) { BObject v = map.get(key); return v instanceof BNumber ? ((BNumber)v).getInt() : def; }
  public double getd(String key, double def) { BObject v = map.get(key); return v instanceof BNumber ? ((BNumber)v).getDouble() : def; }
  public boolean getb(String key, boolean def) { BObject v = map.get(key); return v instanceof BBoolean ? ((BBoolean)v).getBoolean() : def; }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }
  public int size() { return map.size(); }

  public String encodeToString() throws IOException
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
    {
      if (s.length() > 0) s.append('|');
      BObject v = e.getValue();
      s.append(e.getKey()).append('=').append(v.getType()).append('=')
       .append(v instanceof BSimple ? ((BSimple)v).encodeToString() : v.toString());
    }
    return s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    TreeMap<String, BObject> m = new TreeMap<>();
    if (s.isEmpty()) return NULL;
    for (String part : s.split("\\|"))
    {
      String[] kv = part.split("=", 3);
      if (kv.length < 3) throw new IOException("Invalid facets: " + s);
      m.put(kv[0], ((BSimple)Sys.getType(kv[1]).getInstance()).decodeFromString(kv[2]));
    }
    return new BFacets(m);
  }

  public String toString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, BObject> e : map.entrySet())
      s.append(s.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  private final TreeMap<String, BObject> map;

  // Facets serve as a context (platform module).
  public static final String FIELD_WIDTH = "fieldWidth";
  public String getLanguage() { return null; }
  public BObject getFacet(String name) { return get(name); }
  public BFacets getFacets() { return this; }
  public javax.baja.user.BUser getUser() { return null; }
  public javax.baja.naming.OrdTarget getBase() { return null; }
  public static BFacets make(String k1, BObject v1, String k2, BObject v2, String k3, BObject v3) { return make(new String[] { k1, k2, k3 }, new BObject[] { v1, v2, v3 }); }

  public static final String SHOW_DATE = "showDate";
  public static final String SHOW_TIME = "showTime";
  public static final String SHOW_TIME_ZONE = "showTimeZone";
  public static BFacets makeInt(javax.baja.units.BUnit units, int min, int max, int radix)
  {
    BFacets f = make(MIN, BInteger.make(min), MAX, BInteger.make(max));
    return units == null ? f : make(f, make(UNITS, units));
  }
  public static BFacets makeInt(javax.baja.units.BUnit units, int min, int max) { return makeInt(units, min, max, 10); }
  /** The facets with the key set to the value. */
  public static BFacets make(BFacets facets, String key, BObject value) { java.util.Map<String, BObject> m = new TreeMap<>(facets.map); m.put(key, value); return make(m); }

  public static final String UX_FIELD_EDITOR = "uxFieldEditor";
}
