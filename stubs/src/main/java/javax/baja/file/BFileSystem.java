// Stand-in for the host framework: this machine's file system, reached by file paths under the homes
// ("!" install, "~" user, "^" and "^^" station), other paths taken as they are; a jar file is a module file.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public final class BFileSystem extends BFileSpace
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public FilePath localFileToPath(File file) { return new FilePath("file", file.getAbsolutePath().replace('\\', '/')); }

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
    return make(path, file.toURI().toURL());
  }

  public BIFile findFile(FilePath path)
  {
    File f = toFile(path);
    try { return f.exists() ? make(path, f.toURI().toURL()) : null; }
    catch (java.net.MalformedURLException e) { throw new IllegalStateException(e); }
  }

  public BIFile makeFile(FilePath path) throws IOException
  {
    File f = toFile(path);
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    f.createNewFile();
    return make(path, f.toURI().toURL());
  }

  public static File toFile(FilePath path) { return INSTANCE.pathToLocalFile(path); }

  /** The file object of the resource at the url: a directory, or a file of the type registered for its extension. */
  public static BIFile make(FilePath path, URL url)
  {
    if (url.getProtocol().equals("file") && new File(java.net.URLDecoder.decode(url.getPath(), java.nio.charset.StandardCharsets.UTF_8)).isDirectory())
      return new BDirectory(path);
    if (url.getProtocol().equals("jar") && url.getPath().endsWith("/")) return new BDirectory(path);
    String n = path.getName().toLowerCase();
    javax.baja.registry.TypeInfo t = n.indexOf('.') < 0 ? null : Sys.getRegistry().getFileType(n.substring(n.lastIndexOf('.') + 1));
    Class<?> c = t == null ? null : Sys.getRegistry().loadClass(t);
    if (c == null || !BDataFile.class.isAssignableFrom(c)) return new BDataFile(path, url);
    try { return ((BDataFile)c.getConstructor().newInstance()).init(path, url); }
    catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
  }

  private BFileSystem() {}

  /** The install home (040). */
  public BIFile getSysHome() throws IOException { return makeFile(Sys.getNiagaraHome()); }

  public BIFile makeFile(FilePath path, Context cx) throws IOException { return makeFile(path); }
}
