// Stand-in for the host framework: the units known to the host, found by name or symbol (a few common
// units; the host's database holds many more).
package javax.baja.units;

public final class UnitDatabase
{
  private static final String[][] UNITS = {
    { "fahrenheit", "°F" }, { "celsius", "°C" }, { "percent", "%" }, { "pascal", "Pa" },
    { "kilowatt", "kW" }, { "kilowatt hour", "kWh" }, { "cubic feet per minute", "cfm" },
  };

  public static BUnit getUnit(String nameOrSymbol)
  {
    for (String[] u : UNITS)
      if (u[0].equalsIgnoreCase(nameOrSymbol) || u[1].equals(nameOrSymbol)) return BUnit.make(u[0], u[1]);
    throw new UnitException("Unknown unit: " + nameOrSymbol);
  }

  private UnitDatabase() {}

  public static UnitDatabase getDefault() { return DEFAULT; }
  private static final UnitDatabase DEFAULT = new UnitDatabase();
}
