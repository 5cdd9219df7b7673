// Stand-in for the host framework: a unit of measure, known by name.
package javax.baja.units;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit extends BSimple
{
  public static final BUnit NULL = new BUnit("null");
  public static final BUnit DEFAULT = NULL;

  public static BUnit getUnit(String name) { return UNITS.computeIfAbsent(name, BUnit::new); }
  public static BUnit make(String name) { return getUnit(name); }

  private BUnit(String name) { this.name = name; }

  public String getUnitName() { return name; }
  public String encodeToString() { return name; }
  public BObject decodeFromString(String s) { return getUnit(s); }

  private static final ConcurrentHashMap<String, BUnit> UNITS = new ConcurrentHashMap<>();
  private final String name;

  public boolean isNull() { return this == NULL; }
}
