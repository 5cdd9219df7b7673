// Stand-in for the host framework: a licence and its file; installed on a host as "<vendor>.license".
package com.tridium.platform.license;

import javax.baja.file.BIFile;
import javax.baja.sys.BAbsTime;
import com.tridium.sys.license.LicenseUtil;
import com.tridium.sys.license.dom.VendorLicense;

public class LicenseInfo implements IFileInfo
{
  public LicenseInfo(VendorLicense vendorLicense, BIFile file) { this.vendorLicense = vendorLicense; this.file = file; }

  public BIFile getFile() { return file; }
  public String getInstalledFileName() { return vendorLicense.getVendor().toLowerCase() + ".license"; }
  public byte[] getBytes() throws Exception { return file != null ? file.read() : vendorLicense.encode(); }

  /** How many of the licences have not expired at that time ("never", or a yyyy-MM-dd day). */
  public static int countActiveLicenses(LicenseInfo[] licenses, BAbsTime time)
  {
    int n = 0;
    for (LicenseInfo l : licenses)
    {
      String exp = l.vendorLicense.getExpiration();
      if (exp.equals("never") || LicenseUtil.parseDate(exp) + 86400000L > time.getMillis()) ++n;
    }
    return n;
  }

  public String toString() { return getInstalledFileName() + " (" + vendorLicense + ")"; }

  public final VendorLicense vendorLicense;
  private final BIFile file;
}
