// Stand-in for the host framework: an icon, named by the ord of its image.
package javax.baja.sys;

import javax.baja.naming.BOrd;

public final class BIcon extends BSimple
{
  public static final BIcon NULL = new BIcon(BOrd.NULL);
  public static final BIcon DEFAULT = NULL;

  public static BIcon make(BOrd ord) { return ord == null || ord.isNull() ? NULL : new BIcon(ord); }
  public static BIcon make(String ord) { return make(BOrd.make(ord)); }
  public static BIcon std(String name) { return make("module://icons/x16/" + name); }

  private BIcon(BOrd ord) { this.ord = ord; }

  public BOrd getImageOrd() { return ord; }
  public boolean isNull() { return ord.isNull(); }
  public String encodeToString() { return ord.encodeToString(); }
  public BObject decodeFromString(String s) { return make(s); }

  private final BOrd ord;

  /** The icon with a badge drawn over it (platform module). */
  public static BIcon make(BIcon base, BIcon badge) { return make(BOrd.make(base.encodeToString() + ";badge=" + badge.encodeToString())); }
}
