// Stand-in for the host framework: a file of data, on this machine's disk or in a module.
package javax.baja.file;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.baja.sys.BComponent;

public class BDataFile extends BAbstractFile
{
  public BDataFile() {}
  public BDataFile(FilePath path, URL url) { this.path = path; this.url = url; }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return path.getName(); }
  public boolean isDirectory() { return false; }

  public InputStream getInputStream() throws IOException
  {
    if (store != null) return store.getInputStream();
    try (InputStream in = url.openStream()) { return new ByteArrayInputStream(in.readAllBytes()); }
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (store != null) return store.getOutputStream();
    if (!url.getProtocol().equals("file")) throw new IOException(path + " is read only");
    try { return new FileOutputStream(new File(url.toURI())); }
    catch (java.net.URISyntaxException e) { throw new IOException(e); }
  }

  private FilePath path;
  private URL url;

  public BDataFile(BIFileStore store) { this.store = store; this.path = store.getFilePath(); }
  private BIFileStore store;

  /** A file made by its type's no-argument constructor takes its path and content here. */
  BDataFile init(FilePath path, URL url) { this.path = path; this.url = url; return this; }
}
