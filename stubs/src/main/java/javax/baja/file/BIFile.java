// Stand-in for the host framework: a file (or directory) of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFile
{
  FilePath getFilePath();
  default String getFileName() { return getFilePath().getName(); }
  default boolean isDirectory() { return false; }
  InputStream getInputStream() throws IOException;
  default OutputStream getOutputStream() throws IOException { throw new IOException(getFilePath() + " is read only"); }
  default byte[] read() throws IOException { try (InputStream in = getInputStream()) { return in.readAllBytes(); } }
}
