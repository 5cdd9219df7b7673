// Stand-in for the host framework: the runtime's managers (modules, services), the host id and the platform.
package com.tridium.sys;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;

import com.tridium.sys.module.ModuleManager;
import com.tridium.sys.service.ServiceManager;

public final class Nre
{
  public static ModuleManager getModuleManager() { return MODULES; }
  public static ServiceManager getServiceManager() { return SERVICES; }
  public static String getHostId() { return System.getProperty("niagara.hostId", "Linux-stand-in"); }

  /** The one platform of the runtime: the registered type that implements BIPlatform. */
  public static synchronized BIPlatform getPlatform() throws Exception
  {
    if (platform == null)
      for (TypeInfo t : Sys.getRegistry().getConcreteTypes(new TypeInfo("sys", "IPlatform", BIPlatform.class.getName())))
        return platform = (BIPlatform)Sys.getRegistry().loadClass(t).getDeclaredConstructor().newInstance();
    return platform;
  }

  private static final ModuleManager MODULES = new ModuleManager();
  private static final ServiceManager SERVICES = new ServiceManager();
  private static BIPlatform platform;

  private Nre() {}

  public static final DefaultBootEnv bootEnv = new DefaultBootEnv();

  /** The spy page of the runtime's managers (spy:/sysManagers). */
  public static final javax.baja.spy.SpyDir spySysManagers = new javax.baja.spy.SpyDir();
  static { javax.baja.spy.Spy.ROOT.add("sysManagers", spySysManagers); }
  /** The model of this host. */
  public static String getHostModel() { return NreLib.getHostModel(); }
}
