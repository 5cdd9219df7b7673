// Stand-in for the host framework: a file of this machine's file system (its checksum and time of change).
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;

public abstract class BAbstractFile extends BComponent implements BIFile
{
  /** The CRC-32 of the content, or -1 when it cannot be read. */
  public long getCrc()
  {
    try (InputStream in = getInputStream()) { CRC32 crc = new CRC32(); crc.update(in.readAllBytes()); return crc.getValue(); }
    catch (IOException e) { return -1; }
  }

  /** Sets the time of the last change of the local file; false when it cannot be set. */
  public boolean setLastModified(BAbsTime t) { File f = BFileSystem.toFile(getFilePath()); return f.exists() && f.setLastModified(t.getMillis()); }

  public javax.baja.naming.BOrd getOrdInSession() { return BIFile.super.getOrdInSession(); }
  public javax.baja.naming.BOrd getAbsoluteOrd() { return BIFile.super.getAbsoluteOrd(); }
}
