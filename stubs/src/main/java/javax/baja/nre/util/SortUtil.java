// Stand-in for the host framework: sorts keys and moves the values along with them.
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

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] keys, Object[] values, boolean ascending)
  {
    Comparator c = Comparator.naturalOrder();
    sort(keys, values, ascending ? c : c.reversed());
  }
}
