// Stand-in for the host framework: the installed modules (the modules of the registry).
package com.tridium.sys.module;

import java.util.Arrays;

import javax.baja.sys.ModuleNotFoundException;
import javax.baja.sys.Sys;

public class ModuleManager
{
  /** The parts of a module (here one part per module). */
  public NModule[] loadModuleParts(String name)
  {
    if (!Arrays.asList(Sys.getRegistry().getModuleNames()).contains(name)) throw new ModuleNotFoundException(name);
    return new NModule[] { new NModule(name) };
  }

  public NModule getModuleForClass(Class<?> cls) { return new NModule(Sys.getModuleForClass(cls).getModuleName()); }

  public static final ModuleManager instance = new ModuleManager();

  public NModule loadModule(String name, javax.baja.nre.platform.RuntimeProfile profile) { return loadModuleParts(name)[0]; }
}
