// Stand-in for the host framework: BACnet engineering units (standard numbers) and the station units they stand for.
package javax.baja.bacnet.enums;

import java.util.HashMap;
import java.util.Map;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

public final class BBacnetEngineeringUnits extends BFrozenEnum
{
  /** The BACnet units number of each unit name that has one. */
  private static final Map<String, Integer> BY_NAME = new HashMap<>();
  private static final Map<Integer, String> BY_ORDINAL = new HashMap<>();
  static
  {
    Object[] t = {
      3, "ampere", 5, "volt", 19, "kilowatt hour", 27, "hertz", 29, "percent relative humidity", 47, "watt",
      48, "kilowatt", 53, "pascal", 54, "kilopascal", 62, "celsius", 64, "fahrenheit", 71, "hour", 72, "minute",
      73, "second", 84, "cubic feet per minute", 87, "liters per second", 88, "liters per minute", 95, "null",
      98, "percent" };
    for (int i = 0; i < t.length; i += 2) { BY_ORDINAL.put((Integer)t[i], (String)t[i + 1]); BY_NAME.put((String)t[i + 1], (Integer)t[i]); }
  }

  public static final BBacnetEngineeringUnits noUnits = new BBacnetEngineeringUnits(95);

  public static BBacnetEngineeringUnits make(int ordinal) { return ordinal == 95 ? noUnits : new BBacnetEngineeringUnits(ordinal); }

  /** The BACnet units of the station units; no units when BACnet has none for them. */
  public static BBacnetEngineeringUnits make(BUnit unit)
  {
    Integer o = unit == null ? null : BY_NAME.get(unit.getUnitName());
    return o == null ? noUnits : make(o);
  }

  /** The station units of a BACnet units number, or null when there are none. */
  public static BUnit getNiagaraUnits(int ordinal)
  {
    String n = BY_ORDINAL.get(ordinal);
    return n == null || ordinal == 95 ? null : BUnit.getUnit(n);
  }

  private BBacnetEngineeringUnits(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEngineeringUnits.class);
}
