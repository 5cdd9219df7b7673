// Stand-in for the host framework's licence utility and its licensing portal: licence files and archives are read and
// compared here; every request to the portal is refused (no portal, no licence is fetched or made).
package com.tridium.platform.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.tridium.platform.SystemFilePaths;
import com.tridium.platform.daemon.message.ByteArrayFileTransferElement;
import com.tridium.platform.daemon.message.FileTransferMessage;
import com.tridium.sys.license.dom.VendorLicense;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.util.Version;

public final class PortalLicenseUtil
{
  private PortalLicenseUtil() {}

  /** Adds the file to the transfer: a licence to the host's licence folder, a certificate to its certificate folder. */
  public static void addFile(FileTransferMessage message, IFileInfo info) throws Exception
  {
    FilePath dir = info instanceof CertificateInfo ? SystemFilePaths.getCertificatesDirPath(true) : SystemFilePaths.getLicensesDirPath(true);
    message.addElement(new ByteArrayFileTransferElement(dir.merge(info.getInstalledFileName()), info.getBytes(), null));
  }

  /** The licences for that host in a licence file (.license) or licence archive (.lar, a zip of licence files). */
  public static LicenseInfo[] getLicenseInfo(BIFile file, String hostId, String brandId) throws Exception
  {
    List<LicenseInfo> l = new ArrayList<>();
    byte[] bytes;
    try (InputStream in = file.getInputStream()) { bytes = in.readAllBytes(); }
    if ("lar".equals(file.getExtension()))
    {
      try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes)))
      {
        for (ZipEntry e; (e = zin.getNextEntry()) != null; )
          if (e.getName().endsWith(".license")) add(l, VendorLicense.read(new ByteArrayInputStream(zin.readAllBytes())), null, hostId);
      }
    }
    else add(l, VendorLicense.read(new ByteArrayInputStream(bytes)), file, hostId);
    return l.toArray(new LicenseInfo[0]);
  }

  private static void add(List<LicenseInfo> l, VendorLicense v, BIFile file, String hostId)
  {
    if (v.getHostId().equals(hostId)) l.add(new LicenseInfo(v, file));
  }

  public static LicenseSync<LicenseInfo> syncLicenses(String hostId, LicenseInfo[] installed, LicenseInfo[] wanted) throws Exception
  {
    return LicenseSync.of(installed, wanted);
  }

  public static LicenseSync<CertificateInfo> syncCertificates(CertificateInfo[] installed, CertificateInfo[] wanted) throws Exception
  {
    return LicenseSync.of(installed, wanted);
  }

  /** The portal is not reachable from here. */
  public static boolean isApiAvailable() { return false; }
  public static boolean requestLicensesOnline() { return false; }

  public static BIFile[] getCertificates(String[] vendors) throws IOException { throw refused(); }

  public static List<LicenseModel> getExistingLicenses(String hostId, String brandId, Version nreVersion) throws IOException { throw refused(); }

  private static IOException refused() { return new IOException("The licensing portal refuses the request"); }
}
