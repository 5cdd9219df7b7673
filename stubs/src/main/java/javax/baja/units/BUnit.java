// Stand-in for the host framework: a unit of measure, known by its symbol.
package javax.baja.units;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BUnit extends BSimple
{
  public static final BUnit NULL = new BUnit("");
  public static final BUnit DEFAULT = NULL;

  public static BUnit make(String symbol) { return symbol == null || symbol.isEmpty() ? NULL : new BUnit(symbol); }

  private BUnit(String symbol) { this.symbol = symbol; }

  public String getSymbol() { return symbol; }
  public boolean isNull() { return symbol.isEmpty(); }
  public String encodeToString() { return symbol; }
  public BObject decodeFromString(String s) { return make(s); }

  private final String symbol;
}
