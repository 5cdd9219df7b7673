// Stand-in for the host framework: a directory of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.baja.sys.BComponent;

public class BDirectory extends BComponent implements BIFile
{
  public BDirectory() {}
  public BDirectory(FilePath path) { this.path = path; }

  public FilePath getFilePath() { return path; }
  public String getFileName() { return path.getName(); }
  public boolean isDirectory() { return true; }
  public InputStream getInputStream() throws IOException { throw new IOException(path + " is a directory"); }
  public OutputStream getOutputStream() throws IOException { throw new IOException(path + " is a directory"); }

  private FilePath path;
}
