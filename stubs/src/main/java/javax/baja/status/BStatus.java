// Stand-in for the host framework: the status bits of a point value (1 disabled, 2 fault, 4 down, 8 alarm,
// 16 stale, 32 overridden, 64 null, 128 unackedAlarm).
package javax.baja.status;

import javax.baja.sys.BBitString;

public final class BStatus extends BBitString
{
  public static final BStatus ok = new BStatus(0);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  private BStatus(int bits) { super(bits); }

  public int[] getOrdinals() { return new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }; }
  public String getTag(int ordinal) { return TAGS[ordinal]; }
  public BBitString getInstance(int[] ordinals) { return make(mask(ordinals)); }
  public String getEmptyTag() { return "ok"; }

  private static final String[] TAGS = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };
}
