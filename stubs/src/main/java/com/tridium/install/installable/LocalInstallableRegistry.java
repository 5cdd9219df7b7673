// Stand-in for the host framework: the modules installed on this machine, kept as files in <niagara.home>/modules.
package com.tridium.install.installable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.baja.sys.Sys;

public final class LocalInstallableRegistry
{
  public static LocalInstallableRegistry getInstance() { return INSTANCE; }

  private File dir() { return new File(Sys.getNiagaraHome(), "modules"); }

  public boolean isRegistered(BModuleInstallable m) { return new File(dir(), m.getInstallableFileName()).exists(); }

  public void register(String name, String fileName, String version, InputStream in, Object listener) throws IOException
  {
    dir().mkdirs();
    Files.copy(in, new File(dir(), fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  private static final LocalInstallableRegistry INSTANCE = new LocalInstallableRegistry();
  private LocalInstallableRegistry() {}
}
