// Stand-in for the host framework: the file space of this machine; "^" paths are under the station's
// home, other paths are taken as they are; a jar file is a module file.
package javax.baja.file;

import com.tridium.sys.module.BModuleFile;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.baja.file.types.text.BCsvFile;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public class BFileSystem
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public FilePath localFileToPath(File file) { return new FilePath("file", file.getAbsolutePath().replace('\\', '/')); }

  public File pathToLocalFile(FilePath path) { return toFile(path); }

  /** The directory at the path, made when missing. */
  public BIFile makeDir(FilePath path, Context cx) throws IOException
  {
    File dir = pathToLocalFile(path);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot make " + dir);
    return makeFile(dir);
  }

  /** The file at that local path. */
  public BIFile makeFile(File file) throws IOException
  {
    FilePath path = localFileToPath(file);
    if (file.getName().endsWith(".jar")) return new BModuleFile(path);
    return make(path, file.toURI().toURL());
  }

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
    if (path.getName().toLowerCase().endsWith(".jnlp")) return new javax.baja.file.types.text.BJnlpFile(path, url);
    return path.getName().toLowerCase().endsWith(".csv") ? new BCsvFile(path, url) : new BDataFile(path, url);
  }
}
