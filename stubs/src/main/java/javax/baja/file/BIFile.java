// Stand-in for the host framework: a file that an ord resolves to.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

public interface BIFile
{
  String getFileName();
  boolean isDirectory();
  long getSize();
  String getMimeType();
  InputStream getInputStream() throws IOException;
}
