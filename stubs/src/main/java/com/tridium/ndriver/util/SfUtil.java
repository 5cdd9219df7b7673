// Stand-in for the host framework: slot facets of a driver's properties.
package com.tridium.ndriver.util;

import java.util.TreeMap;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;

public final class SfUtil
{
  private SfUtil() {}

  /** Facets marking where a property is shown: each dot-separated tag (e.g. "ed.un") becomes a true facet. */
  public static BFacets incl(String tags)
  {
    TreeMap<String, BBoolean> m = new TreeMap<>();
    for (String t : tags.split("\\.")) if (!t.isEmpty()) m.put(t, BBoolean.TRUE);
    return BFacets.make(m);
  }
}
