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

public class BDataFile extends BComponent implements BIFile
{
  public BDataFile() {}
  public BDataFile(FilePath path, URL url) { this.path = path; this.url = url; }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return path.getName(); }
  public boolean isDirectory() { return false; }

  public InputStream getInputStream() throws IOException
  {
    try (InputStream in = url.openStream()) { return new ByteArrayInputStream(in.readAllBytes()); }
  }

  public OutputStream getOutputStream() throws IOException
  {
    if (!url.getProtocol().equals("file")) throw new IOException(path + " is read only");
    try { return new FileOutputStream(new File(url.toURI())); }
    catch (java.net.URISyntaxException e) { throw new IOException(e); }
  }

  private FilePath path;
  private URL url;

  public javax.baja.naming.BOrd getOrdInSession() { return BIFile.super.getOrdInSession(); }
  public javax.baja.naming.BOrd getAbsoluteOrd() { return BIFile.super.getAbsoluteOrd(); }
}
