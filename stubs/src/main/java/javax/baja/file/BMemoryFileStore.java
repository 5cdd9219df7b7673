// Stand-in for the host framework: a file store held in memory; what is written replaces its bytes when the stream is closed.
package javax.baja.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BMemoryFileStore implements BIFileStore
{
  public BMemoryFileStore(BIFileSpace space, FilePath path) { this.space = space; this.path = path; }

  public FilePath getFilePath() { return path; }
  public BIFileSpace getFileSpace() { return space; }
  public InputStream getInputStream() { return new ByteArrayInputStream(bytes); }

  public OutputStream getOutputStream()
  {
    return new ByteArrayOutputStream()
    {
      public void close() { bytes = toByteArray(); }
    };
  }

  private final BIFileSpace space;
  private final FilePath path;
  private volatile byte[] bytes = new byte[0];
}
