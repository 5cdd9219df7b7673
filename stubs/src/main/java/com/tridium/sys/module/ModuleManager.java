// Stand-in for the host framework: loads module parts; here all classes share one class path.
package com.tridium.sys.module;

import javax.baja.nre.platform.RuntimeProfile;

import com.tridium.sys.Nre;

public final class ModuleManager
{
  public static final ModuleManager instance = new ModuleManager();

  public NModule loadModule(String name, RuntimeProfile profile)
  {
    return new NModule(Nre.bootEnv.findDependency(name + "-" + profile), ModuleManager.class.getClassLoader());
  }

  private ModuleManager() {}
}
