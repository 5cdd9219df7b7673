// Stand-in for the host framework: a file of a file space.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;

import javax.baja.sys.BInterface;

public interface BIFile extends BInterface
{
  FilePath getFilePath();
  InputStream getInputStream() throws IOException;
  default byte[] read() throws IOException { try (InputStream in = getInputStream()) { return in.readAllBytes(); } }
}
