// Stand-in for the host framework: a colour (red, green, blue, alpha).
package javax.baja.gx;

public final class BColor
{
  public static final BColor white = make(255, 255, 255);
  public static final BColor black = make(0, 0, 0);

  public static BColor make(int r, int g, int b) { return new BColor(0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff)); }

  private BColor(int argb) { this.argb = argb; }

  public int getRed() { return argb >> 16 & 0xff; }
  public int getGreen() { return argb >> 8 & 0xff; }
  public int getBlue() { return argb & 0xff; }
  public BBrush toBrush() { return BBrush.make(this); }
  public String toString() { return String.format("#%06x", argb & 0xffffff); }

  private final int argb;

  public static final BColor gray = make(128, 128, 128);
  /** The colour of those ARGB bits. */
  public static BColor make(int argb) { return new BColor(argb); }

  // Named greys of the platform views (040).
  public static final BColor whiteSmoke = make(245, 245, 245);
  public static final BColor lightGrey = make(211, 211, 211);
  public static final BColor grey = gray;
  public static final BColor darkGray = make(169, 169, 169);
  public static final BColor darkGrey = darkGray;
}
