// Stand-in for the host framework: this machine's file system, reached by file paths under the homes.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.baja.sys.Sys;

public final class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  /** The local file of a path: "!" is the install home, "~" the user home, "^" and "^^" the station home. */
  public File pathToLocalFile(FilePath p)
  {
    String b = p.getBody();
    File base = p.isSysHomeAbsolute() ? Sys.getNiagaraHome() : p.isUserHomeAbsolute() ? Sys.getNiagaraUserHome()
      : p.isStationHomeAbsolute() || p.isProtectedStationHomeAbsolute() ? Sys.getStationHome() : null;
    if (base == null) return new File(b);
    File f = base;
    for (int i = 0; i < p.depth(); ++i) f = new File(f, p.nameAt(i));
    return f;
  }

  public void delete(FilePath p) throws IOException { BajaFileUtil.delete(pathToLocalFile(p)); }

  public void move(FilePath from, FilePath to) throws IOException
  {
    Files.move(pathToLocalFile(from).toPath(), pathToLocalFile(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  private BFileSystem() {}
}
