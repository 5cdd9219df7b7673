// Stand-in for the host framework: a directory of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BComponent;

/**
 * Lists entries sorted by name as file objects made by BFileSystem.make; a path of another scheme
 * is looked up as a class-path resource and lists only when unpacked on disk, otherwise giving an
 * empty array.
 */
public class BDirectory extends BComponent implements BIDirectory
{
  public BDirectory() {}
  public BDirectory(FilePath path) { this.path = path; }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return path.getName(); }
  public boolean isDirectory() { return true; }
  public InputStream getInputStream() throws IOException { throw new IOException(path + " is a directory"); }
  public OutputStream getOutputStream() throws IOException { throw new IOException(path + " is a directory"); }

  private FilePath path;

  /** The files in the directory: a local directory, or a directory of class-path resources. */
  public BIFile[] listFiles()
  {
    java.io.File dir = BFileSystem.toFile(path);
    if (!path.getScheme().equals("file"))
    {
      java.net.URL u = BDirectory.class.getClassLoader().getResource(path.getBody());
      dir = u == null || !u.getProtocol().equals("file") ? null : new java.io.File(java.net.URLDecoder.decode(u.getPath(), java.nio.charset.StandardCharsets.UTF_8));
    }
    java.io.File[] files = dir == null ? null : dir.listFiles();
    if (files == null) return new BIFile[0];
    java.util.Arrays.sort(files);
    java.util.List<BIFile> l = new java.util.ArrayList<>();
    for (java.io.File f : files)
    {
      try { l.add(BFileSystem.make(path.merge(f.getName()), f.toURI().toURL())); }
      catch (java.net.MalformedURLException e) { throw new IllegalStateException(e); }
    }
    return l.toArray(new BIFile[0]);
  }

  public javax.baja.naming.BOrd getOrdInSession() { return BIDirectory.super.getOrdInSession(); }
  public javax.baja.naming.BOrd getAbsoluteOrd() { return BIDirectory.super.getAbsoluteOrd(); }
}
