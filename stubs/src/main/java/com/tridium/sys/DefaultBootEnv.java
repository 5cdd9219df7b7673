// Stand-in for the host framework: the installation the station booted from (its home directory).
package com.tridium.sys;

import java.io.File;

import javax.baja.sys.Sys;

import com.tridium.sys.module.DefaultModulesFileManager;
import com.tridium.sys.module.ModulesFileManager;

public class DefaultBootEnv
{
  public ModulesFileManager getModulesFileManager() { return DefaultModulesFileManager.get().get(); }

  /** The jar of a module part, "<home>/modules/<part>.jar". */
  public File findDependency(String modulePartName) { return new File(Sys.getNiagaraHome(), "modules/" + modulePartName + ".jar"); }
}
