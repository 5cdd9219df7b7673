// Stand-in for the host framework: a list of values (e.g. the ids of the stations a job runs on), one child each.
package javax.baja.batchJob;

import java.lang.reflect.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BValueList extends BComponent
{
  public BValueList() {}

  public BValueList(BValue[] values) { for (BValue v : values) add(null, v); }

  /** The values, in an array of their own class when they share one. */
  public BValue[] toArray()
  {
    BValue[] v = getChildren(BValue.class);
    Class<?> c = v.length == 0 ? BValue.class : v[0].getClass();
    for (BValue x : v) if (x.getClass() != c) c = BValue.class;
    BValue[] a = (BValue[])Array.newInstance(c, v.length);
    System.arraycopy(v, 0, a, 0, v.length);
    return a;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BValueList.class);
}
