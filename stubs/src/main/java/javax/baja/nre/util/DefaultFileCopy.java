// Stand-in for the host framework: copies a default file (shipped as a class-path resource defaults/<name>) into <home>/defaults.
package javax.baja.nre.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.baja.sys.Sys;

public final class DefaultFileCopy
{
  public static void copyFile(String name) throws IOException
  {
    try (InputStream in = DefaultFileCopy.class.getClassLoader().getResourceAsStream("defaults/" + name))
    {
      if (in == null) throw new IOException("No default " + name);
      File f = new File(Sys.getNiagaraHome(), "defaults" + File.separator + name);
      f.getParentFile().mkdirs();
      Files.copy(in, f.toPath());
    }
  }

  private DefaultFileCopy() {}
}
