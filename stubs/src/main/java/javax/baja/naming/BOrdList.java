// Stand-in for the host framework: an ordered list of ords (encoded separated by "\n").
package javax.baja.naming;

import java.util.Arrays;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList extends BSimple
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;
  public static BOrdList make(BOrd[] ords) { return ords.length == 0 ? NULL : new BOrdList(ords.clone()); }
  public static BOrdList make(BOrdList list, BOrd ord) { BOrd[] a = Arrays.copyOf(list.ords, list.ords.length + 1); a[a.length - 1] = ord; return new BOrdList(a); }

  /** The list without the ord at the index. */
  public static BOrdList remove(BOrdList list, int index)
  {
    BOrd[] a = new BOrd[list.ords.length - 1];
    System.arraycopy(list.ords, 0, a, 0, index);
    System.arraycopy(list.ords, index + 1, a, index, a.length - index);
    return make(a);
  }

  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }

  public String encodeToString() { StringBuilder b = new StringBuilder(); for (BOrd o : ords) b.append(b.length() == 0 ? "" : "\n").append(o); return b.toString(); }
  public BObject decodeFromString(String s) { if (s.isEmpty()) return NULL; String[] p = s.split("\n"); BOrd[] a = new BOrd[p.length]; for (int i = 0; i < p.length; ++i) a[i] = BOrd.make(p[i]); return make(a); }
  public String toString() { return encodeToString(); }

  private BOrdList(BOrd[] ords) { this.ords = ords; }
  private final BOrd[] ords;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdList.class);

  public static BOrdList make(BOrd ord) { return make(new BOrd[] { ord }); }
}
