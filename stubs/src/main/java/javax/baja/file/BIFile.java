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

  default long getSize()
  {
    try (InputStream in = getInputStream()) { return in.readAllBytes().length; }
    catch (IOException e) { return -1; }
  }

  /** The type of the file's content, from its name. */
  default String getMimeType()
  {
    String n = getFileName().toLowerCase();
    if (n.endsWith(".ico")) return "image/x-icon";
    if (n.endsWith(".jnlp")) return "application/x-java-jnlp-file";
    String t = java.net.URLConnection.guessContentTypeFromName(n);
    return t == null ? "application/octet-stream" : t;
  }
}
