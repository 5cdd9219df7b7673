// Stand-in for the host framework: a unit of measure, by name and symbol.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit extends BSimple
{
  public static BUnit make(String name, String symbol) { return new BUnit(name, symbol); }

  private BUnit(String name, String symbol) { this.name = name; this.symbol = symbol; }

  public String getUnitName() { return name; }
  public String getSymbol() { return symbol; }
  public String encodeToString() { return name + ";" + symbol; }

  public BObject decodeFromString(String s)
  {
    int i = s.indexOf(';');
    return i < 0 ? make(s, s) : make(s.substring(0, i), s.substring(i + 1));
  }

  private final String name;
  private final String symbol;
}
