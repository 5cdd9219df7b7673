// Stand-in for the host framework: the permissions that a role grants per category, written "1=rw;2=rwiRWI"
// ("super": a super user's, every permission on everything).
package javax.baja.security;

import java.util.Map;
import java.util.TreeMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BPermissionsMap extends BSimple
{
  public static final BPermissionsMap DEFAULT = new BPermissionsMap(new TreeMap<>());

  public static final BPermissionsMap SUPER_USER = new BPermissionsMap(new TreeMap<>());
  public boolean isSuperUser() { return this == SUPER_USER; }

  private BPermissionsMap(Map<Integer, BPermissions> map) { this.map = map; }

  /** The permissions granted on a category; none if the map does not name it. */
  public BPermissions getPermissions(int category) { return map.getOrDefault(category, BPermissions.none); }

  public String encodeToString()
  {
    if (isSuperUser()) return "super";
    StringBuilder s = new StringBuilder();
    for (Map.Entry<Integer, BPermissions> e : map.entrySet()) s.append(s.length() == 0 ? "" : ";").append(e.getKey()).append('=').append(e.getValue().encodeToString());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    if (s.trim().equals("super")) return SUPER_USER;
    Map<Integer, BPermissions> m = new TreeMap<>();
    for (String kv : s.split(";"))
      if (kv.contains("="))
        m.put(Integer.parseInt(kv.substring(0, kv.indexOf('=')).trim()), (BPermissions)BPermissions.none.decodeFromString(kv.substring(kv.indexOf('=') + 1).trim()));
    return new BPermissionsMap(m);
  }

  private final Map<Integer, BPermissions> map;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPermissionsMap.class);
}
