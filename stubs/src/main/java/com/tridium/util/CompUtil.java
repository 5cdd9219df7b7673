// Stand-in for the host framework: component tree helpers.
package com.tridium.util;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;

public final class CompUtil
{
  /** The components below the component (not itself) that are of the class, depth first. */
  public static <T> Iterable<T> getDescendants(BComponent c, Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (BComponent k : c.getChildComponents())
    {
      if (cls.isInstance(k)) l.add(cls.cast(k));
      for (T t : getDescendants(k, cls)) l.add(t);
    }
    return l;
  }

  private CompUtil() {}
}
