// Stand-in for the host framework: a file or directory of this machine's file system, as the file
// and module ord schemes resolve them; "*.jnlp" files are BJnlpFile.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import javax.baja.file.types.text.BJnlpFile;
import javax.baja.sys.BObject;

public class BLocalFile extends BObject implements BIDirectory
{
  public static BLocalFile make(File file) { return file.getName().endsWith(".jnlp") ? new BJnlpFile(file) : new BLocalFile(file); }

  protected BLocalFile(File file) { this.file = file; }

  public File getLocalFile() { return file; }
  public String getFileName() { return file.getName(); }
  public boolean isDirectory() { return file.isDirectory(); }
  public long getSize() { return file.length(); }
  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

  public String getMimeType()
  {
    String n = file.getName();
    if (n.endsWith(".ico")) return "image/x-icon";
    String t = URLConnection.guessContentTypeFromName(n);
    return t == null ? "application/octet-stream" : t;
  }

  public BIFile[] listFiles()
  {
    File[] files = file.listFiles();
    if (files == null) return new BIFile[0];
    java.util.Arrays.sort(files);
    BIFile[] r = new BIFile[files.length];
    for (int i = 0; i < files.length; ++i) r[i] = make(files[i]);
    return r;
  }

  public String toString() { return file.toString(); }

  private final File file;
}
