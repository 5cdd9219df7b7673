// Stand-in for the host framework: a unit of measure, by name and symbol.
package javax.baja.units;

import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit extends BSimple
{
  public static final BUnit NULL = new BUnit("null", "null");
  public static final BUnit DEFAULT = NULL;

  /**
   * An unknown name here makes and caches a unit whose symbol is its name, where the framework's
   * lookup throws for a unit it does not know.
   */
  public static BUnit getUnit(String name) { return UNITS.computeIfAbsent(name, n -> new BUnit(n, n)); }
  public static BUnit make(String name) { return getUnit(name); }
  public static BUnit make(String name, String symbol) { return new BUnit(name, symbol); }

  private BUnit(String name, String symbol) { this.name = name; this.symbol = symbol; }

  public String getUnitName() { return name; }
  public String getSymbol() { return symbol; }
  public String encodeToString() { return symbol.equals(name) ? name : name + ";" + symbol; }

  public BObject decodeFromString(String s)
  {
    int i = s.indexOf(';');
    return i < 0 ? getUnit(s) : make(s.substring(0, i), s.substring(i + 1));
  }

  private static final ConcurrentHashMap<String, BUnit> UNITS = new ConcurrentHashMap<>();
  private final String name;
  private final String symbol;

  public boolean isNull() { return this == NULL; }
}
