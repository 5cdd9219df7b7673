// Stand-in for the host framework: the status bits of a point value (1 disabled, 2 fault, 4 down, 8 alarm,
// 16 stale, 32 overridden, 64 null, 128 unackedAlarm); ok when none is set.
package javax.baja.status;

import javax.baja.sys.BBitString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This stub keeps only the status bits. The framework's BStatus can also carry facets, such as the
 * active level, and this stub has no place for them.
 */
public final class BStatus extends BBitString
{
  public static final int DISABLED = 0x0001;
  public static final int FAULT = 0x0002;
  public static final int DOWN = 0x0004;
  public static final int ALARM = 0x0008;
  public static final int STALE = 0x0010;
  public static final int OVERRIDDEN = 0x0020;
  public static final int NULL = 0x0040;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  /** The status with its fault bit set or cleared. */
  public static BStatus makeFault(BStatus s, boolean fault) { return make(fault ? s.getBits() | FAULT : s.getBits() & ~FAULT); }

  private BStatus(int bits) { super(bits); }

  public boolean isOk() { return getBits() == 0; }
  public boolean isDisabled() { return (getBits() & DISABLED) != 0; }
  public boolean isFault() { return (getBits() & FAULT) != 0; }
  public boolean isDown() { return (getBits() & DOWN) != 0; }
  public boolean isStale() { return (getBits() & STALE) != 0; }
  public boolean isNull() { return (getBits() & NULL) != 0; }

  public int[] getOrdinals() { return new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }; }
  public String getTag(int ordinal) { return TAGS[ordinal]; }
  public BBitString getInstance(int[] ordinals) { return make(mask(ordinals)); }
  public String getEmptyTag() { return "ok"; }

  private static final String[] TAGS = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);

  /** The status with the bits set or cleared. */
  public static BStatus make(BStatus s, int bits, boolean set) { return make(set ? s.getBits() | bits : s.getBits() & ~bits); }

  public static final BStatus fault = new BStatus(FAULT);
  public static final BStatus stale = new BStatus(STALE);
  public static BStatus makeDisabled(BStatus s, boolean disabled) { return make(s, DISABLED, disabled); }
  public static BStatus makeDown(BStatus s, boolean down) { return make(s, DOWN, down); }

  public static final BStatus down = make(DOWN);
}
