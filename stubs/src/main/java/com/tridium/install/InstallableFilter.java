// Stand-in for the host framework: decides whether an installable may be chosen for an install.
package com.tridium.install;

import com.tridium.install.installable.BInstallable;

public interface InstallableFilter
{
  boolean acceptInstallable(BInstallable inst);
}
