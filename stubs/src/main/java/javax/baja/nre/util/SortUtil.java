// Stand-in for the host framework: sorting helpers.
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

public final class SortUtil
{
  /** Sorts the keys, and the values in step with them. */
  public static void sort(String[] keys, Object[] values, boolean ascending)
  {
    Integer[] idx = new Integer[keys.length];
    for (int i = 0; i < idx.length; ++i) idx[i] = i;
    Comparator<Integer> c = Comparator.comparing(i -> keys[i]);
    Arrays.sort(idx, ascending ? c : c.reversed());
    String[] k = keys.clone();
    Object[] v = values.clone();
    for (int i = 0; i < idx.length; ++i) { keys[i] = k[idx[i]]; values[i] = v[idx[i]]; }
  }

  private SortUtil() {}
}
