// Stand-in for the host framework: maps file ord paths to this machine's files.
package javax.baja.file;

import java.io.File;

import javax.baja.sys.Sys;

public final class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public File pathToLocalFile(FilePath path)
  {
    String body = path.getBody();
    if (path.isSysHomeAbsolute()) return new File(Sys.getNiagaraHome(), String.join("/", path.getNames()));
    if (body.startsWith("/")) return new File(body);
    return new File(Sys.getStationHome(), String.join("/", path.getNames()));
  }

  private BFileSystem() {}
}
