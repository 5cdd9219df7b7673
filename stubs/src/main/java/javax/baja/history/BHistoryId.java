// Stand-in for the host framework: the id of a history ("/device/name"); "^name" is shorthand for a history of the device.
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistoryId extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("");
  public static final BHistoryId DEFAULT = NULL;
  public static BHistoryId make(String s) { return s == null || s.isEmpty() ? NULL : new BHistoryId(s); }
  private BHistoryId(String s) { this.s = s; }

  public boolean isNull() { return s.isEmpty(); }
  /** The id with a leading "^" replaced by the device's name. */
  public BHistoryId fromShorthand(String deviceName) { return s.startsWith("^") ? make("/" + deviceName + "/" + s.substring(1)) : this; }

  public String encodeToString() { return s; }
  public BObject decodeFromString(String str) { return make(str); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryId.class);

  private final String s;
}
