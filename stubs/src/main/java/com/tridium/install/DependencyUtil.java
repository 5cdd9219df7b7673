// Stand-in for the host framework: the module dependencies that a distribution brings for the platform.
package com.tridium.install;

import java.util.ArrayList;
import java.util.List;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.part.BModulePart;

public final class DependencyUtil
{
  private DependencyUtil() {}

  /** The distribution's dependencies on modules. */
  public static BDependency[] getPlatformModuleDependencies(BRemoteDaemonPlatform platform, BDistribution dist)
  {
    List<BDependency> l = new ArrayList<>();
    for (BDependency d : dist.getAllDependencies()) if (d.getPartType() == BModulePart.TYPE) l.add(d);
    return l.toArray(new BDependency[0]);
  }
}
