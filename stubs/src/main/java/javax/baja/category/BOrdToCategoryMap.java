// Stand-in for the host framework: the categories of objects that are not components, by ord.
package javax.baja.category;

import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdToCategoryMap extends BSimple
{
  public static final BOrdToCategoryMap NULL = new BOrdToCategoryMap(new BOrd[0], new BCategoryMask[0]);

  public static BOrdToCategoryMap make(BOrd[] ords, BCategoryMask[] masks) { return new BOrdToCategoryMap(ords.clone(), masks.clone()); }
  private BOrdToCategoryMap(BOrd[] ords, BCategoryMask[] masks) { this.ords = ords; this.masks = masks; }

  public int size() { return ords.length; }
  public BOrd getOrd(int i) { return ords[i]; }
  public BCategoryMask getCategoryMask(int i) { return masks[i]; }

  /** Lines of "ord=mask" joined by ";". */
  public String encodeToString()
  {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < ords.length; ++i) s.append(i == 0 ? "" : ";").append(ords[i]).append('=').append(masks[i].encodeToString());
    return s.toString();
  }

  public BObject decodeFromString(String s)
  {
    String[] parts = s.isEmpty() ? new String[0] : s.split(";");
    BOrd[] o = new BOrd[parts.length];
    BCategoryMask[] m = new BCategoryMask[parts.length];
    for (int i = 0; i < parts.length; ++i)
    {
      int eq = parts[i].lastIndexOf('=');
      o[i] = BOrd.make(parts[i].substring(0, eq));
      m[i] = (BCategoryMask)BCategoryMask.NULL.decodeFromString(parts[i].substring(eq + 1));
    }
    return new BOrdToCategoryMap(o, m);
  }

  private final BOrd[] ords;
  private final BCategoryMask[] masks;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdToCategoryMap.class);
}
