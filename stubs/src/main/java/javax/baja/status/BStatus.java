// Stand-in for the host framework: the status bits of a value (ok when none is set).
package javax.baja.status;

import java.io.IOException;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus extends BSimple
{
  public static final int DISABLED = 0x0001;
  public static final int FAULT = 0x0002;
  public static final int DOWN = 0x0004;
  public static final int ALARM = 0x0008;
  public static final int STALE = 0x0010;
  public static final int OVERRIDDEN = 0x0020;
  public static final int NULL = 0x0040;

  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null" };

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }

  /** The status with its fault bit set or cleared. */
  public static BStatus makeFault(BStatus s, boolean fault) { return make(fault ? s.bits | FAULT : s.bits & ~FAULT); }

  private BStatus(int bits) { this.bits = bits; }

  public int getBits() { return bits; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  public boolean isStale() { return (bits & STALE) != 0; }
  public boolean isNull() { return (bits & NULL) != 0; }

  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < NAMES.length; ++i) if ((bits & (1 << i)) != 0) s.append(s.length() > 0 ? "," : "").append(NAMES[i]);
    return s.length() == 0 ? "ok" : s.toString();
  }

  public BObject decodeFromString(String s) throws IOException
  {
    int b = 0;
    for (String n : s.split(","))
    {
      int i = java.util.Arrays.asList(NAMES).indexOf(n.trim());
      if (i >= 0) b |= 1 << i;
      else if (!n.trim().equals("ok")) throw new IOException("Invalid status: " + s);
    }
    return make(b);
  }

  private final int bits;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);
}
