// Stand-in for the host framework: a file (or directory) of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFile
{
  FilePath getFilePath();
  String getFileName();
  boolean isDirectory();
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
}
