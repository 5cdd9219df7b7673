// Stand-in for the host framework: the database of units; units are made from their symbol.
package javax.baja.units;

public final class UnitDatabase
{
  public static UnitDatabase getDefault() { return DEFAULT; }

  public BUnit getUnit(String symbol) { return BUnit.make(symbol); }

  private static final UnitDatabase DEFAULT = new UnitDatabase();
  private UnitDatabase() {}
}
