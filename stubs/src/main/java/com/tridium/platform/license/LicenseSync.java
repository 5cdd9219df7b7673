// Stand-in for the host framework: what to add, update and remove to bring a host's licences (or certificates) to a wanted set.
package com.tridium.platform.license;

import java.util.ArrayList;
import java.util.List;

public class LicenseSync<T extends IFileInfo>
{
  public final List<T> toAdd = new ArrayList<>();
  public final List<T> toUpdate = new ArrayList<>();
  public final List<T> toRemove = new ArrayList<>();

  public boolean unchanged() { return toAdd.isEmpty() && toUpdate.isEmpty() && toRemove.isEmpty(); }

  /** By installed file name: a new one is added, one with other content updates the installed one. */
  public static <T extends IFileInfo> LicenseSync<T> of(T[] installed, T[] wanted) throws Exception
  {
    LicenseSync<T> s = new LicenseSync<>();
    NEXT:
    for (T w : wanted)
    {
      for (T i : installed)
        if (i.getInstalledFileName().equals(w.getInstalledFileName()))
        {
          if (!java.util.Arrays.equals(i.getBytes(), w.getBytes())) s.toUpdate.add(w);
          continue NEXT;
        }
      s.toAdd.add(w);
    }
    return s;
  }
}
