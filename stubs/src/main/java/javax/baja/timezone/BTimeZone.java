// Stand-in for the host framework: a time zone by id, its UTC offset and its daylight rules (milliseconds).
package javax.baja.timezone;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;

public final class BTimeZone extends BSimple
{
  /** The zone of this id ("Region/City") with its standard offset from the JDK's zones. */
  public static BTimeZone make(String id) { return make(id, java.util.TimeZone.getTimeZone(id).getRawOffset()); }

  public static BTimeZone make(String id, int utcOffset)
  {
    return new BTimeZone(id, utcOffset, 0, null, null);
  }

  public static BTimeZone make(String id, int utcOffset, int daylightAdjustment, DstRule start, DstRule end)
  {
    return new BTimeZone(id, utcOffset, daylightAdjustment, start, end);
  }

  private BTimeZone(String id, int utcOffset, int daylightAdjustment, DstRule start, DstRule end)
  {
    this.id = id;
    this.utcOffset = utcOffset;
    this.daylightAdjustment = daylightAdjustment;
    this.start = start;
    this.end = end;
  }

  public String getId() { return id; }
  public int getUtcOffset() { return utcOffset; }
  public int getDaylightAdjustment() { return daylightAdjustment; }
  public DstRule getDaylightStartRule() { return start; }
  public DstRule getDaylightEndRule() { return end; }
  public String encodeToString() { return id; }
  public BObject decodeFromString(String s) { return make(s); }

  private final String id;
  private final int utcOffset;
  private final int daylightAdjustment;
  private final DstRule start;
  private final DstRule end;

  /** The zone of this machine. */
  public static final BTimeZone DEFAULT = make(java.util.TimeZone.getDefault().getID());

  /** The station's own time zone. */
  public static BTimeZone getLocal() { return DEFAULT; }

  public static final BTimeZone GMT = make("GMT", 0);

  public static BTimeZone getTimeZone(String id) { return make(id); }

  public static final BTimeZone NULL = make("");
}
