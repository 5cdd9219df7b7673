// Stand-in for the host framework: accepts a distribution only when its file carries a signature entry (META-INF/dist.sig); results are cached per file.
package com.tridium.install;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;

public class SignedDistFilter implements InstallableFilter
{
  public static void resetVerificationCache() { CACHE.clear(); }

  public boolean acceptInstallable(BInstallable inst)
  {
    if (!(inst instanceof BDistribution)) return true;
    return CACHE.computeIfAbsent(inst.getInstallableFileName(), n -> ((BDistribution)inst).hasEntry("META-INF/dist.sig"));
  }

  private static final Map<String, Boolean> CACHE = new ConcurrentHashMap<>();
}
