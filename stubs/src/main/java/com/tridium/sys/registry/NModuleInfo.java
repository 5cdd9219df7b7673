// Stand-in for the host framework: a module of the registry, as one runtime part ("<name>-rt").
package com.tridium.sys.registry;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.ModuleInfo;

public final class NModuleInfo implements ModuleInfo
{
  public NModuleInfo(String name) { this.name = name; }

  public String getModuleName() { return name; }
  public String getModulePartName() { return name + "-" + getRuntimeProfile(); }
  public RuntimeProfile getRuntimeProfile() { return RuntimeProfile.rt; }
  public String getVendorVersion() { return "1.0"; }
  public long getBuildTime() { return 0; }
  /** A module that is a web application; the registry files name none. */
  public boolean isWar() { return false; }
  public String toString() { return getModulePartName(); }

  private final String name;
}
