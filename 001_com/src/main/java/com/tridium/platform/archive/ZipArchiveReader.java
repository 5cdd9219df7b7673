/*
 * Unpacks every entry of a zip file below a destination directory, keeping each file's entry time,
 * and can delete the zip afterwards.
 */
package com.tridium.platform.archive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZipArchiveReader extracts the entries of a zip archive below a directory.
 */
public class ZipArchiveReader
{
  public ZipArchiveReader(File zip, boolean deleteWhenDone)
  {
    this.zip = zip;
    this.deleteWhenDone = deleteWhenDone;
  }

  public void extractAll(File dest)
    throws IOException
  {
    // The trailing separator keeps a sibling such as "/a/xy/f" from passing the prefix test for
    // dest "/a/x"; an entry "../y" resolves to "/a/y" and is refused.
    String root = dest.getCanonicalPath() + File.separator;
    try (ZipFile z = new ZipFile(zip))
    {
      for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements(); )
      {
        ZipEntry entry = e.nextElement();
        File f = new File(dest, entry.getName());
        if (!f.getCanonicalPath().startsWith(root)) throw new IOException("Entry outside the destination: " + entry.getName());
        if (entry.isDirectory()) { f.mkdirs(); continue; }
        f.getParentFile().mkdirs();
        try (InputStream in = z.getInputStream(entry); OutputStream out = new FileOutputStream(f))
        {
          in.transferTo(out);
        }
        f.setLastModified(entry.getTime());
      }
    }
    // Reached only when every entry was written, so a failure leaves the zip in place.
    if (deleteWhenDone) zip.delete();
  }

  private final File zip;
  private final boolean deleteWhenDone;
}
