// Stand-in for the host framework: the installables kept on this machine: modules in <niagara.home>/modules, distributions in <niagara.home>/sw.
package com.tridium.install.installable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.tridium.install.part.BPart;
import javax.baja.file.BFileSystem;
import javax.baja.sys.Sys;

public final class LocalInstallableRegistry
{
  public static LocalInstallableRegistry getInstance() { return INSTANCE; }

  private File dir() { return new File(Sys.getNiagaraHome(), "modules"); }

  public boolean isRegistered(BModuleInstallable m) { return new File(dir(), m.getInstallableFileName()).exists(); }

  public void register(String name, String fileName, Object version, InputStream in, Object listener) throws IOException
  {
    dir().mkdirs();
    Files.copy(in, new File(dir(), fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /** The installables, sorted by file name; with a pattern only the distributions whose file name matches it, and the modules. */
  public InstallableCursor getInstallables(boolean includeDists, Object listener, String distNamePattern) throws IOException
  {
    List<BInstallable> l = new ArrayList<>();
    for (File f : files(dir(), ".jar")) l.add(BModuleInstallable.make(BFileSystem.INSTANCE.makeFile(f), true, false));
    if (includeDists)
      for (File f : files(new File(Sys.getNiagaraHome(), "sw"), ".dist"))
        if (distNamePattern == null || BPart.matchesName(f.getName(), distNamePattern)) l.add(new BDistribution(f.getName(), Files.readAllBytes(f.toPath())));
    return new InstallableCursor(l);
  }

  private static List<File> files(File dir, String ext)
  {
    File[] fs = dir.listFiles((d, n) -> n.endsWith(ext));
    List<File> l = new ArrayList<>(Arrays.asList(fs == null ? new File[0] : fs));
    l.sort(null);
    return l;
  }

  /** Walks the installables. */
  public static final class InstallableCursor implements AutoCloseable
  {
    InstallableCursor(List<BInstallable> list) { this.list = list; }

    /** Moves to the next installable of that class. */
    public boolean next(Class<?> c)
    {
      while (++i < list.size()) if (c.isInstance(list.get(i))) return true;
      return false;
    }

    public BInstallable get() { return list.get(i); }
    public List<BInstallable> all() { return list; }
    public void close() {}

    private final List<BInstallable> list;
    private int i = -1;
  }

  private static final LocalInstallableRegistry INSTANCE = new LocalInstallableRegistry();
  private LocalInstallableRegistry() {}
}
