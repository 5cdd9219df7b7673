// Stand-in for the host framework: a width and height as a property value, encoded "width,height".
package javax.baja.gx;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSize extends BSimple
{
  public static final BSize DEFAULT = make(0, 0);

  public static BSize make(double width, double height) { return new BSize(width, height); }

  private BSize(double width, double height) { this.width = width; this.height = height; }

  public String encodeToString() { return width + "," + height; }

  public BObject decodeFromString(String s)
  {
    String[] t = s.split(",");
    return make(Double.parseDouble(t[0].trim()), Double.parseDouble(t[1].trim()));
  }

  public boolean equals(Object o) { return o instanceof BSize && ((BSize)o).width == width && ((BSize)o).height == height; }
  public int hashCode() { return Double.hashCode(width) * 31 + Double.hashCode(height); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSize.class);

  public final double width, height;
}
