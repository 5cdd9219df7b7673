// Stand-in for the host framework: file and reader helpers.
package javax.baja.nre.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BajaFileUtil;

/**
 * Reader and stream helpers; the length-limited pipe throws IOException when the input ends before
 * len bytes, and getCrc rethrows read errors as UncheckedIOException.
 */
public final class FileUtil
{
  public static String[] readLines(Reader r) throws IOException
  {
    List<String> l = new ArrayList<>();
    BufferedReader in = new BufferedReader(r);
    for (String s; (s = in.readLine()) != null; ) l.add(s);
    return l.toArray(new String[0]);
  }

  public static String[] readLines(File f) throws IOException { return readLines(new java.io.FileReader(f)); }

  public static void delete(File f) throws IOException { BajaFileUtil.delete(f); }

  private FileUtil() {}

  /** Copies len bytes of the input to the output. */
  public static void pipe(java.io.InputStream in, long len, java.io.OutputStream out) throws IOException
  {
    byte[] buf = new byte[8192];
    for (long left = len; left > 0; )
    {
      int n = in.read(buf, 0, (int)Math.min(buf.length, left));
      if (n < 0) throw new IOException("Unexpected end of input, " + left + " bytes short");
      out.write(buf, 0, n);
      left -= n;
    }
  }

  public static long getCrc(File file)
  {
    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
    try (java.io.InputStream in = new java.io.FileInputStream(file))
    {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
    }
    catch (IOException e) { throw new java.io.UncheckedIOException(e); }
    return crc.getValue();
  }

  public static void pipe(java.io.InputStream in, java.io.OutputStream out) throws IOException { in.transferTo(out); }
  public static String getExtension(String name) { return javax.baja.file.BajaFileUtil.getExtension(name); }
}
