/*
 * Frozen enumeration of KNX datapoint types, where each constant pairs its ordinal with the facets
 * a point uses to display its value. Those facets are true and false labels for DPT 1, units,
 * precision and a MIN/MAX range built by numeric(), or BFacets.NULL. getDataType() turns an
 * ordinal into a BKnxDataTypeEnum size. BKnxNumericProxyExt switches on that size to choose how
 * encode() and decode() treat the bus bytes, and its write() clamps a value to the MIN and MAX of
 * getDeviceFacets().
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * The KNX datapoint types (dimensions). Ordinals 0..6 are the generic types of each size;
 * every other ordinal is main number * 1000 + sub number. Each type has the facets that a point
 * showing its value uses.
 */
public final class BKnxDimensionEnum extends BFrozenEnum
{
  /** The range of the 2-byte float (DPT 9): 0.01 * mantissa (-2048..2047) * 2^exponent (0..15). */
  private static final double F16_MIN = -671088.64, F16_MAX = 670760.96;

  /**
   * Generic constants whose ordinal is itself a size ordinal, which getDataType() passes straight
   * to BKnxDataTypeEnum.make; with NULL facets, write() finds no MIN or MAX and falls back to the
   * infinities.
   */
  public static final BKnxDimensionEnum unknown_1bit = new BKnxDimensionEnum(0, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_2bit = new BKnxDimensionEnum(1, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_4bit = new BKnxDimensionEnum(2, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_1byte = new BKnxDimensionEnum(3, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_2byte = new BKnxDimensionEnum(4, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_3byte = new BKnxDimensionEnum(5, BFacets.NULL);
  public static final BKnxDimensionEnum unknown_4byte = new BKnxDimensionEnum(6, BFacets.NULL);
  /**
   * makeBoolean takes the true label first, so a bus bit of 1, which BKnxBooleanProxyExt reads as
   * true, shows as "on" here and as "down" for dpt1008.
   */
  public static final BKnxDimensionEnum dpt1001_switch = new BKnxDimensionEnum(1001, BFacets.makeBoolean("on", "off"));
  public static final BKnxDimensionEnum dpt1002_bool = new BKnxDimensionEnum(1002, BFacets.makeBoolean("true", "false"));
  public static final BKnxDimensionEnum dpt1003_enable = new BKnxDimensionEnum(1003, BFacets.makeBoolean("enable", "disable"));
  public static final BKnxDimensionEnum dpt1004_ramp = new BKnxDimensionEnum(1004, BFacets.makeBoolean("ramp", "noRamp"));
  public static final BKnxDimensionEnum dpt1005_alarm = new BKnxDimensionEnum(1005, BFacets.makeBoolean("alarm", "noAlarm"));
  public static final BKnxDimensionEnum dpt1006_binaryValue = new BKnxDimensionEnum(1006, BFacets.makeBoolean("high", "low"));
  public static final BKnxDimensionEnum dpt1007_step = new BKnxDimensionEnum(1007, BFacets.makeBoolean("increase", "decrease"));
  public static final BKnxDimensionEnum dpt1008_upDown = new BKnxDimensionEnum(1008, BFacets.makeBoolean("down", "up"));
  public static final BKnxDimensionEnum dpt1009_openClose = new BKnxDimensionEnum(1009, BFacets.makeBoolean("close", "open"));
  public static final BKnxDimensionEnum dpt1010_start = new BKnxDimensionEnum(1010, BFacets.makeBoolean("start", "stop"));
  public static final BKnxDimensionEnum dpt1011_state = new BKnxDimensionEnum(1011, BFacets.makeBoolean("active", "inactive"));
  public static final BKnxDimensionEnum dpt1012_invert = new BKnxDimensionEnum(1012, BFacets.makeBoolean("inverted", "notInverted"));
  public static final BKnxDimensionEnum dpt1013_dimSendStyle = new BKnxDimensionEnum(1013, BFacets.makeBoolean("cyclically", "startStop"));
  public static final BKnxDimensionEnum dpt1014_inputSource = new BKnxDimensionEnum(1014, BFacets.makeBoolean("calculated", "fixed"));
  /**
   * DPT 2 values hold a control bit over a value bit, which BKnxBooleanProxyExt sends as 3
   * (control, on), 2 (control, off) or 0 (no control).
   */
  public static final BKnxDimensionEnum dpt2001_switchControl = new BKnxDimensionEnum(2001, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2002_boolControl = new BKnxDimensionEnum(2002, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2003_enableControl = new BKnxDimensionEnum(2003, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2004_rampControl = new BKnxDimensionEnum(2004, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2005_alarmControl = new BKnxDimensionEnum(2005, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2006_binaryValueControl = new BKnxDimensionEnum(2006, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2007_stepControl = new BKnxDimensionEnum(2007, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2008_direction1Control = new BKnxDimensionEnum(2008, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2009_direction2Control = new BKnxDimensionEnum(2009, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2010_startControl = new BKnxDimensionEnum(2010, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2011_stateControl = new BKnxDimensionEnum(2011, BFacets.NULL);
  public static final BKnxDimensionEnum dpt2012_invertControl = new BKnxDimensionEnum(2012, BFacets.NULL);
  /**
   * BKnxNumericProxyExt's step actions compare against dpt3008_controlBlinds to invert the
   * direction bit, so step up sends direction bit 8 for dimming but 0 for blinds.
   */
  public static final BKnxDimensionEnum dpt3007_controlDimming = new BKnxDimensionEnum(3007, BFacets.NULL);
  public static final BKnxDimensionEnum dpt3008_controlBlinds = new BKnxDimensionEnum(3008, BFacets.NULL);
  public static final BKnxDimensionEnum dpt3009_controlMode = new BKnxDimensionEnum(3009, BFacets.NULL);
  public static final BKnxDimensionEnum dpt4001_charAscii = new BKnxDimensionEnum(4001, BFacets.NULL);
  public static final BKnxDimensionEnum dpt4002_char8859_1 = new BKnxDimensionEnum(4002, BFacets.NULL);
  /**
   * encode() scales this type onto 0..255: 50 % gives Math.round(127.5) = 128, and decode() turns
   * 128 back into 128 * 100 / 255, about 50.2.
   */
  public static final BKnxDimensionEnum dpt5001_scaling = new BKnxDimensionEnum(5001, numeric("%", 0, 0, 100));
  /**
   * Scaled the same way over 360: 90 degrees encodes as Math.round(63.75) = 64.
   */
  public static final BKnxDimensionEnum dpt5003_angle = new BKnxDimensionEnum(5003, numeric("°", 0, 0, 360));
  public static final BKnxDimensionEnum dpt5004_percentU8 = new BKnxDimensionEnum(5004, numeric("%", 0, 0, 255));
  public static final BKnxDimensionEnum dpt5010_valueCount = new BKnxDimensionEnum(5010, numeric("", 0, 0, 255));
  /**
   * decode() sign-extends the byte only for 6010 and 6020, matching the -128..127 range set here;
   * other 1-byte types read 0..255.
   */
  public static final BKnxDimensionEnum dpt6010_valueCount = new BKnxDimensionEnum(6010, numeric("", 0, -128, 127));
  public static final BKnxDimensionEnum dpt6020_statusWithMode = new BKnxDimensionEnum(6020, numeric("", 0, -128, 127));
  public static final BKnxDimensionEnum dpt7001_pulses = new BKnxDimensionEnum(7001, numeric("", 0, 0, 65535));
  public static final BKnxDimensionEnum dpt7010_propDataType = new BKnxDimensionEnum(7010, numeric("", 0, 0, 65535));
  /**
   * decode() casts the two bytes to a short for 8001 alone, so ff ff reads as -1 rather than
   * 65535.
   */
  public static final BKnxDimensionEnum dpt8001_pulsesDifference = new BKnxDimensionEnum(8001, numeric("", 0, -32768, 32767));
  /**
   * The 2-byte float bounds follow from the formula: 0.01 * -2048 * 2^15 = -671088.64 and 0.01 *
   * 2047 * 2^15 = 670760.96, so write() clamps 700000 to 670760.96 before encodeFloat16ToBytes
   * sees it.
   */
  public static final BKnxDimensionEnum dpt9001_temperature = new BKnxDimensionEnum(9001, numeric("°C", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9002_temperatureDifference = new BKnxDimensionEnum(9002, numeric("K", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9003_kelvinPerHour = new BKnxDimensionEnum(9003, numeric("K/h", 1, F16_MIN, F16_MAX));
  /**
   * Precision 0 here and for pressure, air quality and milliseconds, against 1 for the other DPT 9
   * types.
   */
  public static final BKnxDimensionEnum dpt9004_lux = new BKnxDimensionEnum(9004, numeric("lx", 0, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9005_windSpeed = new BKnxDimensionEnum(9005, numeric("m/s", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9006_pressure = new BKnxDimensionEnum(9006, numeric("Pa", 0, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9007_humidity = new BKnxDimensionEnum(9007, numeric("%", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9008_airQuality = new BKnxDimensionEnum(9008, numeric("ppm", 0, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9010_timeSeconds = new BKnxDimensionEnum(9010, numeric("s", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9011_timeMilliseconds = new BKnxDimensionEnum(9011, numeric("ms", 0, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9020_voltage = new BKnxDimensionEnum(9020, numeric("mV", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt9021_current = new BKnxDimensionEnum(9021, numeric("mA", 1, F16_MIN, F16_MAX));
  public static final BKnxDimensionEnum dpt10001_timeOfDay = new BKnxDimensionEnum(10001, BFacets.NULL);
  public static final BKnxDimensionEnum dpt11001_date = new BKnxDimensionEnum(11001, BFacets.NULL);
  /**
   * 4294967295 is 2^32 - 1; decode() masks with 0xffffffffL, so ff ff ff ff reads as 4294967295
   * rather than -1.
   */
  public static final BKnxDimensionEnum dpt12001_counterPulsesUnsigned = new BKnxDimensionEnum(12001, numeric("", 0, 0, 4294967295.0));
  /**
   * decode() returns the signed int for 13001 only, which this range matches.
   */
  public static final BKnxDimensionEnum dpt13001_counterPulses = new BKnxDimensionEnum(13001, numeric("", 0, -2147483648.0, 2147483647.0));
  /**
   * Ordinals 14000..14999 are encoded and decoded as 4-byte floats by EibUtil, so the range is the
   * float range and precision is 2.
   */
  public static final BKnxDimensionEnum dpt14019_electricCurrent = new BKnxDimensionEnum(14019, numeric("A", 2, -Float.MAX_VALUE, Float.MAX_VALUE));
  public static final BKnxDimensionEnum dpt14027_electricPotential = new BKnxDimensionEnum(14027, numeric("V", 2, -Float.MAX_VALUE, Float.MAX_VALUE));
  public static final BKnxDimensionEnum dpt14056_power = new BKnxDimensionEnum(14056, numeric("W", 2, -Float.MAX_VALUE, Float.MAX_VALUE));
  public static final BKnxDimensionEnum dpt14068_temperature = new BKnxDimensionEnum(14068, numeric("°C", 2, -Float.MAX_VALUE, Float.MAX_VALUE));
  /**
   * NULL facets give these types no range for write() to clamp to.
   */
  public static final BKnxDimensionEnum dpt15000_accessData = new BKnxDimensionEnum(15000, BFacets.NULL);
  public static final BKnxDimensionEnum dpt16000_stringAscii = new BKnxDimensionEnum(16000, BFacets.NULL);
  public static final BKnxDimensionEnum dpt16001_string8859_1 = new BKnxDimensionEnum(16001, BFacets.NULL);

  /**
   * The first constant, ordinal 0.
   */
  public static final BKnxDimensionEnum DEFAULT = unknown_1bit;

  /**
   * Looks the ordinal up in the range shared by all the constants, reached through any one of
   * them.
   */
  public static BKnxDimensionEnum make(int ordinal)
  {
    return (BKnxDimensionEnum)unknown_1bit.getRange().get(ordinal, false);
  }

  /**
   * The same range lookup, by tag.
   */
  public static BKnxDimensionEnum make(String tag)
  {
    return (BKnxDimensionEnum)unknown_1bit.getRange().get(tag);
  }

  /**
   * The ordinal goes to BFrozenEnum; the facets stay with this constant for getDeviceFacets().
   */
  private BKnxDimensionEnum(int ordinal, BFacets deviceFacets)
  {
    super(ordinal);
    this.deviceFacets = deviceFacets;
  }

  /** The size of the type: the generic ordinal, or the first size that accepts it. */
  public BKnxDataTypeEnum getDataType()
  {
    int ordinal = getOrdinal();
    // Generic ordinals up to SIZE_4BYTE are size ordinals already, so they map one to one.
    if (ordinal <= BKnxDataTypeEnum.SIZE_4BYTE) return BKnxDataTypeEnum.make(ordinal);
    // Tries the sizes from SIZE_1BIT to SIZE_14BYTE in turn, and the first size that accepts the
    // ordinal wins, so the order of this search decides any overlap.
    for (int size = BKnxDataTypeEnum.SIZE_1BIT; size <= BKnxDataTypeEnum.SIZE_14BYTE; size++)
      if (BKnxDataTypeEnum.make(size).isDimensionOrdinalValid(ordinal)) return BKnxDataTypeEnum.make(size);
    // Falls back to 1 bit when no size accepts the ordinal.
    return BKnxDataTypeEnum.size1bit;
  }

  /**
   * Read by BKnxNumericProxyExt.write() for the MIN and MAX that it clamps to.
   */
  public BFacets getDeviceFacets() { return deviceFacets; }

  /** Units, precision and the range of values that the type's bus bytes hold. */
  private static BFacets numeric(String units, int precision, double min, double max)
  {
    // An empty units string gives BUnit.NULL, so counters carry no unit; the numeric facets and
    // the MIN/MAX pair are merged into one BFacets.
    return BFacets.make(BFacets.makeNumeric(units.isEmpty() ? BUnit.NULL : BUnit.make(units), precision),
      BFacets.make(BFacets.MIN, BDouble.make(min), BFacets.MAX, BDouble.make(max)));
  }


  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxDimensionEnum.class);

  /**
   * Set once per constant in the constructor.
   */
  private final BFacets deviceFacets;
}
