// Stand-in for the host framework: an image, known by the ord of its file.
package javax.baja.gx;

import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;

public final class BImage
{
  public static BImage make(String ord) { return new BImage(BOrd.make(ord)); }
  public static BImage make(BIcon icon) { return new BImage(icon.getImageOrd()); }

  private BImage(BOrd ord) { this.ord = ord; }

  public BOrd getOrd() { return ord; }
  public String toString() { return ord.toString(); }

  private final BOrd ord;
}
