// Stand-in for the host framework: a module part as the runtime loads it.
package com.tridium.sys.module;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BModule;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class NModule
{
  public NModule(String name) { this.name = name; }

  public String getModuleName() { return name; }
  public BModule bmodule() { return BModule.make(name); }
  public String getVendorVersion() { return System.getProperty("niagara.version", "4.10"); }
  public boolean hasType(String typeName) { return Sys.getRegistry().hasType(name + ":" + typeName); }
  public Type getType(String typeName) { return Sys.getType(name + ":" + typeName); }

  private final String name;

  /** The jar of the module part, "<home>/modules/<name>-rt.jar". */
  public java.io.File getFile() { return com.tridium.sys.Nre.bootEnv.findDependency(name + "-rt"); }
  public ClassLoader getClassLoader() { return NModule.class.getClassLoader(); }
}
