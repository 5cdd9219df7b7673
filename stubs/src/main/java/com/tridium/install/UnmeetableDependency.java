// Stand-in for the host framework: a dependency that no installable meets, with the filter that refused the one that would.
package com.tridium.install;

import javax.baja.sys.BIcon;
import javax.baja.sys.Context;

public class UnmeetableDependency
{
  public UnmeetableDependency(BDependency dependency, InstallableFilter failedFilter) { this.dependency = dependency; this.failedFilter = failedFilter; }

  public String toString(Context cx) { return dependency.toString(cx); }
  public BIcon getIcon() { return dependency.getIcon(); }

  public final BDependency dependency;
  public final InstallableFilter failedFilter;
}
