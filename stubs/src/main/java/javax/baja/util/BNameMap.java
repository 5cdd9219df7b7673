// Stand-in for the host framework: a map of slot names to display names, as a value.
package javax.baja.util;

import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BNameMap extends BSimple
{
  public static final BNameMap NULL = new BNameMap(new TreeMap<>());
  public static final BNameMap DEFAULT = NULL;

  public static BNameMap make(BNameMap map, String name, String displayName)
  {
    TreeMap<String, String> m = new TreeMap<>(map.map);
    m.put(name, displayName);
    return new BNameMap(m);
  }

  private BNameMap(TreeMap<String, String> map) { this.map = map; }

  public String get(String name) { return map.get(name); }
  public String[] list() { return map.keySet().toArray(new String[0]); }
  public boolean isNull() { return map.isEmpty(); }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String, String> e : map.entrySet()) s.append(s.length() > 0 ? ";" : "").append(e.getKey()).append('=').append(e.getValue());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    TreeMap<String, String> m = new TreeMap<>();
    for (String kv : s.split(";")) if (kv.indexOf('=') > 0) m.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
    return new BNameMap(m);
  }

  private final TreeMap<String, String> map;

  /** The names with the display names' patterns. */
  public static BNameMap make(java.util.Map<String, BFormat> names)
  {
    BNameMap m = NULL;
    for (java.util.Map.Entry<String, BFormat> e : names.entrySet()) m = make(m, e.getKey(), e.getValue().getPattern());
    return m;
  }
  /** The names of both, the second's winning. */
  public static BNameMap make(BNameMap a, BNameMap b)
  {
    BNameMap m = a;
    for (String n : b.list()) m = make(m, n, b.get(n));
    return m;
  }
}
