// Stand-in for the host framework: slot flag bits (the raw numbers the code uses keep these meanings).
package javax.baja.sys;

public final class Flags
{
  public static final int READONLY  = 0x0001;
  public static final int TRANSIENT = 0x0002;
  public static final int HIDDEN    = 0x0004;
  public static final int SUMMARY   = 0x0008;
  public static final int ASYNC     = 0x0010;

  public static boolean isReadonly(BComplex c, Slot s) { return (c.getFlags(s) & READONLY) != 0; }
  public static boolean isTransient(BComplex c, Slot s) { return (c.getFlags(s) & TRANSIENT) != 0; }
  public static boolean isHidden(BComplex c, Slot s) { return (c.getFlags(s) & HIDDEN) != 0; }
  public static boolean isSummary(BComplex c, Slot s) { return (c.getFlags(s) & SUMMARY) != 0; }

  private Flags() {}

  /** The slot is for operators (not only admins). */
  public static final int OPERATOR  = 0x0020;
}
