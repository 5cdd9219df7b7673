// Stand-in for the host framework: file helpers of the runtime.
package javax.baja.nre.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.CRC32;

public final class FileUtil
{
  /** Copies len bytes of the input to the output. */
  public static void pipe(InputStream in, long len, OutputStream out) throws IOException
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
    CRC32 crc = new CRC32();
    try (InputStream in = new FileInputStream(file))
    {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
    }
    catch (IOException e) { throw new UncheckedIOException(e); }
    return crc.getValue();
  }

  private FileUtil() {}
}
