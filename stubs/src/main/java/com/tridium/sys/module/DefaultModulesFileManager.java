// Stand-in for the host framework: the installation's files under the home directory (bin/ext and modules).
package com.tridium.sys.module;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.baja.nre.platform.RuntimeProfile;
import javax.baja.sys.Sys;

public class DefaultModulesFileManager implements ModulesFileManager
{
  public static Optional<ModulesFileManager> get() { return Optional.of(INSTANCE); }

  public ManagedFile getExtFile(String path)
  {
    int slash = path.lastIndexOf('/');
    return new ManagedFile(new File(Sys.getNiagaraHome(), path), slash < 0 ? "" : path.substring(0, slash));
  }

  public Collection<ManagedFile> getExtFiles()
  {
    List<ManagedFile> l = new ArrayList<>();
    collect(new File(Sys.getNiagaraHome(), "bin/ext"), "bin/ext", l);
    return l;
  }

  private static void collect(File dir, String path, List<ManagedFile> l)
  {
    File[] files = dir.listFiles();
    if (files == null) return;
    for (File f : files)
      if (f.isDirectory()) collect(f, path + "/" + f.getName(), l);
      else if (f.getName().endsWith(".jar")) l.add(new ManagedFile(f, path));
  }

  public ModuleFileSet init(boolean refresh) { return new ModuleFileSet(); }

  /** The module jars of the installation, "<home>/modules/<name>-<profile>.jar". */
  public static final class ModuleFileSet
  {
    public ManagedModuleFile getByModuleName(String name, RuntimeProfile profile)
    {
      return new ManagedModuleFile(new File(Sys.getNiagaraHome(), "modules/" + name + "-" + profile + ".jar"), "modules", "1.0");
    }
  }

  private static final DefaultModulesFileManager INSTANCE = new DefaultModulesFileManager();
}
