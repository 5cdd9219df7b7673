// Stand-in for the host framework: where a file's bytes are kept (a file's store).
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BIFileStore
{
  FilePath getFilePath();
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
}
