// Stand-in for the host framework: a file (or directory) of a file space.
package javax.baja.file;

import java.io.File;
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

  default String getExtension() { return BajaFileUtil.getExtension(getFileName()); }
  default void delete() throws IOException { BFileSystem.INSTANCE.delete(getFilePath()); }

  default javax.baja.naming.BOrd getOrdInSession() { return javax.baja.naming.BOrd.make("file:" + getFilePath()); }
  default javax.baja.naming.BOrd getAbsoluteOrd() { return getOrdInSession(); }
  /** The time of the last change of the local file, null when there is none. */
  default javax.baja.sys.BAbsTime getLastModified() { File f = BFileSystem.toFile(getFilePath()); return f.exists() ? javax.baja.sys.BAbsTime.make(f.lastModified()) : javax.baja.sys.BAbsTime.NULL; }

  /** Replaces the file's content. */
  default void write(byte[] content) throws IOException { try (OutputStream out = getOutputStream()) { out.write(content); } }

  /** The file space that holds the file. */
  default BFileSpace getFileSpace() { return BFileSystem.INSTANCE; }
}
