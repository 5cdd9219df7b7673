// Stand-in for the host framework: a licence archive file (.lar): a zip of licence files, one per vendor.
package com.tridium.platform.license;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import com.tridium.sys.license.dom.VendorLicense;
import javax.baja.file.BDataFile;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLicenseArchiveFile extends BDataFile
{
  public BLicenseArchiveFile() {}

  /** Replaces the archive's content with these licences. */
  public void writeLicenses(VendorLicense[] licenses) throws Exception
  {
    try (OutputStream out = getOutputStream(); ZipOutputStream zip = new ZipOutputStream(out))
    {
      for (VendorLicense l : licenses)
      {
        zip.putNextEntry(new ZipEntry(l.getVendor().toLowerCase() + ".license"));
        zip.write(l.encode());
        zip.closeEntry();
      }
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLicenseArchiveFile.class);
}
