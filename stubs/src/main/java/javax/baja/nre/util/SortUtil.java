// Stand-in for the host framework: sorting helpers; sorts keys and moves the values along with them.
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

public class SortUtil
{
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] keys, Object[] values, Comparator c)
  {
    Integer[] idx = new Integer[keys.length];
    for (int i = 0; i < idx.length; i++) idx[i] = i;
    Arrays.sort(idx, (a, b) -> c.compare(keys[a], keys[b]));
    Object[] k = keys.clone(), v = values.clone();
    for (int i = 0; i < idx.length; i++)
    {
      keys[i] = k[idx[i]];
      values[i] = v[idx[i]];
    }
  }

  /** Order of two objects: numbers by value, comparables by their order, else by their text. */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static int compare(Object a, Object b)
  {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    if (a instanceof javax.baja.sys.BNumber && b instanceof javax.baja.sys.BNumber)
      return Double.compare(((javax.baja.sys.BNumber)a).getDouble(), ((javax.baja.sys.BNumber)b).getDouble());
    if (a instanceof javax.baja.sys.BEnum && b instanceof javax.baja.sys.BEnum)
      return Integer.compare(((javax.baja.sys.BEnum)a).getOrdinal(), ((javax.baja.sys.BEnum)b).getOrdinal());
    if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable)a).compareTo(b);
    return a.toString().compareTo(b.toString());
  }

  /** Sorts the keys, and the values in step with them. */
  public static void sort(String[] keys, Object[] values, boolean ascending)
  {
    Comparator<String> c = Comparator.naturalOrder();
    sort(keys, values, ascending ? c : c.reversed());
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] keys, Object[] values, boolean ascending)
  {
    Comparator c = Comparator.naturalOrder();
    sort(keys, values, ascending ? c : c.reversed());
  }

  /** Sorts the keys in their natural order, and the values in step with them. */
  public static void sort(Object[] keys, Object[] values)
  {
    sort(keys, values, true);
  }

  /** Sorts in natural order. */
  public static void sort(Object[] keys) { Arrays.sort(keys); }
}
