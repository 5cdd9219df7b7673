// Stand-in for the host framework: the registry's view of modules and lexicons.
package com.tridium.sys.registry;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.registry.LexiconInfo;
import javax.baja.registry.ModuleInfo;

public interface NRegistry
{
  ModuleInfo[] getModules();
  ModuleInfo getModule(String name, RuntimeProfile profile);
  LexiconInfo[] getLexicons();
}
