// Stand-in for the host framework: where licences are kept: the licence files in the user home's security/licenses.
package com.tridium.sys.license.dom;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;

public final class LicenseDatabase
{
  public static final FilePath LICENSES_DIR_PATH = new FilePath("~security/licenses");
  /** The licence files of this machine. */
  public static final LicenseDatabase LOCAL_INSTANCE = new LicenseDatabase();
  private LicenseDatabase() {}

  /** The licences of the folder for that host id. */
  public VendorLicense[] getLicenses(String hostId) throws Exception
  {
    List<VendorLicense> l = new ArrayList<>();
    File[] files = BFileSystem.INSTANCE.pathToLocalFile(LICENSES_DIR_PATH).listFiles((d, n) -> n.endsWith(".license"));
    for (File f : files == null ? new File[0] : files)
      try (InputStream in = new FileInputStream(f))
      {
        VendorLicense v = VendorLicense.read(in);
        if (v.getHostId().equals(hostId)) l.add(v);
      }
    return l.toArray(new VendorLicense[0]);
  }
}
