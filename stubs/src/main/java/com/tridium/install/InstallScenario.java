// Stand-in for the host framework's dependency solver: a plain solver that answers from the parts and dependencies it is
// given: each dependency is met by a part of the target platform or of an installable chosen that the parameters' filter
// accepts, else by an installable of the registry that the filter accepts; the rest stay unmet (unmeetable when a filter
// refused the installable).
package com.tridium.install;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.install.installable.BModuleInstallable;
import com.tridium.install.installable.LocalInstallableRegistry;
import com.tridium.install.part.BPart;
import javax.baja.nre.platform.RuntimeProfile;

/**
 * solve leaves this scenario unchanged. It copies the platform, content, profiles and parameters
 * into a new scenario and works through a queue seeded with the unmet and given dependencies and
 * those of every chosen installable. The queue grows with the dependencies of each registry
 * installable it picks. The first accepted registry match wins, and a dependency already met by
 * the platform or by a chosen installable is not looked up. A chosen distribution is marked
 * excluded when the platform has a part matching one of its exclusions, which makes canCommit
 * false.
 */
public class InstallScenario
{
  public InstallScenario(BRemoteDaemonPlatform targetPlatform, Object unused, BDependency[] unmet, BInstallable[] toInstall,
                         Object unused2, Object unused3, Object newModuleContent, Set<RuntimeProfile> newEnabledRuntimeProfiles,
                         SolutionParameters parameters, LocalInstallableRegistry registry)
  {
    this.targetPlatform = targetPlatform;
    this.unmet = unmet == null ? new BDependency[0] : unmet;
    this.toInstall = toInstall == null ? new BInstallable[0] : toInstall;
    this.newModuleContent = newModuleContent;
    this.newEnabledRuntimeProfiles = newEnabledRuntimeProfiles;
    this.parameters = parameters;
  }

  public BRemoteDaemonPlatform getTargetPlatform() { return targetPlatform; }
  public BDependency[] getUnmetDependencies() { return unmet; }
  public BInstallable[] getToInstall() { return toInstall; }
  public Object getNewModuleContent() { return newModuleContent; }
  public Set<RuntimeProfile> getNewEnabledRuntimeProfiles() { return newEnabledRuntimeProfiles; }
  public SolutionParameters getSolutionParameters() { return parameters; }
  public UnmeetableDependency[] getUnmeetableDependencies() { return unmeetable.toArray(new UnmeetableDependency[0]); }
  public BInstallable[] getExcludedInstallables() { return excluded.toArray(new BInstallable[0]); }
  public boolean canCommit() { return unmet.length == 0 && excluded.isEmpty(); }

  /** 0x10000 when the solution installs a platform part (the runtime), which only an administrator may do. */
  public long getProcessingFlags()
  {
    for (BInstallable i : toInstall)
    {
      if (!(i instanceof BDistribution)) continue;
      javax.baja.sys.BVector parts = ((BDistribution)i).getParts();
      for (javax.baja.sys.Property p : parts.getPropertiesArray())
        if (!(parts.get(p) instanceof com.tridium.install.part.BModulePart)) return 0x10000L;
    }
    return 0;
  }

  /** A new scenario: these installables and dependencies added to this one's, solved. */
  public InstallScenario solve(Object listener, Object cancel, BDependency[] deps, BInstallable[] installables, LocalInstallableRegistry registry) throws Exception
  {
    InstallableFilter filter = parameters == null ? null : parameters.getFilter();
    InstallScenario s = new InstallScenario(targetPlatform, null, null, null, null, null, newModuleContent, newEnabledRuntimeProfiles, parameters, registry);
    List<BDependency> stillUnmet = new ArrayList<>();
    List<BInstallable> chosen = new ArrayList<>(Arrays.asList(toInstall));
    // a chosen installable that the filter refuses is left out: the dependency on it stays unmeetable
    for (BInstallable i : installables == null ? new BInstallable[0] : installables)
    {
      if (filter == null || filter.acceptInstallable(i)) { chosen.add(i); continue; }
      BDependency d = new BDependency(i.getInstallableName(), "install:ModulePart", i.getVersion());
      stillUnmet.add(d);
      s.unmeetable.add(new UnmeetableDependency(d, filter));
    }
    Set<BDependency> wanted = new LinkedHashSet<>(Arrays.asList(unmet));
    if (deps != null) wanted.addAll(Arrays.asList(deps));
    List<BInstallable> available = new ArrayList<>();
    try (LocalInstallableRegistry.InstallableCursor c = registry.getInstallables(false, listener, null)) { available.addAll(c.all()); }
    for (BInstallable c : chosen) wanted.addAll(Arrays.asList(c.getAllDependencies()));
    List<BDependency> queue = new ArrayList<>(wanted);
    for (int q = 0; q < queue.size(); ++q)
    {
      BDependency d = queue.get(q);
      if (met(d, chosen) || (targetPlatform != null && targetPlatform.getPart(d) != null)) continue;
      BInstallable found = null, refused = null;
      for (BInstallable a : available)
        if (a instanceof BModuleInstallable && d.isMetBy(((BModuleInstallable)a).getModulePart()))
        {
          if (filter == null || filter.acceptInstallable(a)) { found = a; break; }
          refused = a;
        }
      if (found != null)
      {
        chosen.add(found);
        for (BDependency more : found.getAllDependencies()) if (!queue.contains(more)) queue.add(more);
        continue;
      }
      stillUnmet.add(d);
      if (refused != null) s.unmeetable.add(new UnmeetableDependency(d, filter));
    }
    for (BInstallable c : chosen)
      if (c instanceof BDistribution && targetPlatform != null)
        for (BDependency x : ((BDistribution)c).getAllExclusions()) if (targetPlatform.getPart(x) != null) s.excluded.add(c);
    s.toInstall = chosen.toArray(new BInstallable[0]);
    s.unmet = stillUnmet.toArray(new BDependency[0]);
    return s;
  }

  private static boolean met(BDependency d, List<BInstallable> chosen)
  {
    for (BInstallable i : chosen)
    {
      if (i instanceof BModuleInstallable && d.isMetBy(((BModuleInstallable)i).getModulePart())) return true;
      if (!(i instanceof BDistribution)) continue;
      javax.baja.sys.BVector parts = ((BDistribution)i).getParts();
      for (javax.baja.sys.Property p : parts.getPropertiesArray())
        if (d.isMetBy((BPart)parts.get(p))) return true;
    }
    return false;
  }

  private final BRemoteDaemonPlatform targetPlatform;
  private BDependency[] unmet;
  private BInstallable[] toInstall;
  private final Object newModuleContent;
  private final Set<RuntimeProfile> newEnabledRuntimeProfiles;
  private final SolutionParameters parameters;
  private final List<UnmeetableDependency> unmeetable = new ArrayList<>();
  private final Set<BInstallable> excluded = new LinkedHashSet<>();
}
