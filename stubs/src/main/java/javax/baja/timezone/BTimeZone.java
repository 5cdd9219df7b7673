// Stand-in for the host framework: a time zone, by its id ("Region/City").
package javax.baja.timezone;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BTimeZone extends BSimple
{
  public static BTimeZone make(String id) { return new BTimeZone(id); }

  private BTimeZone(String id) { this.id = id; }

  public String getId() { return id; }
  public String encodeToString() { return id; }
  public BObject decodeFromString(String s) { return make(s); }

  private final String id;
}
