// Stand-in for the host framework: the file space of this machine; "^" paths are under the station's
// home, other paths are taken as they are.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.baja.file.types.text.BCsvFile;
import javax.baja.sys.Sys;

public class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public BIFile findFile(FilePath path) throws IOException
  {
    File f = toFile(path);
    return f.exists() ? make(path, f.toURI().toURL()) : null;
  }

  public BIFile makeFile(FilePath path) throws IOException
  {
    File f = toFile(path);
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    if (!f.createNewFile()) throw new IOException("File exists: " + path);
    return make(path, f.toURI().toURL());
  }

  public static File toFile(FilePath path)
  {
    String b = path.getBody();
    return b.startsWith("^") ? new File(Sys.getStationHome(), b.substring(1)) : new File(b);
  }

  /** The file object of the resource at the url: a directory, a CSV file or a data file. */
  public static BIFile make(FilePath path, URL url)
  {
    if (url.getProtocol().equals("file") && new File(java.net.URLDecoder.decode(url.getPath(), java.nio.charset.StandardCharsets.UTF_8)).isDirectory())
      return new BDirectory(path);
    if (url.getProtocol().equals("jar") && url.getPath().endsWith("/")) return new BDirectory(path);
    return path.getName().toLowerCase().endsWith(".csv") ? new BCsvFile(path, url) : new BDataFile(path, url);
  }
}
