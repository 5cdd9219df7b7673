// Stand-in for the host framework: a vendor certificate and its file (<certificate vendor .../>); installed on a host as "<vendor>.certificate".
package com.tridium.platform.license;

import java.io.InputStream;
import javax.baja.file.BIFile;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public class CertificateInfo implements IFileInfo
{
  public CertificateInfo(BIFile file) throws Exception
  {
    this.file = file;
    try (InputStream in = file.getInputStream()) { vendorCertificate = new VendorCertificate(XParser.make(in).parse()); }
  }

  public static CertificateInfo[] make(BIFile[] files) throws Exception
  {
    CertificateInfo[] r = new CertificateInfo[files.length];
    for (int i = 0; i < files.length; ++i) r[i] = new CertificateInfo(files[i]);
    return r;
  }

  public BIFile getFile() { return file; }
  public String getInstalledFileName() { return vendorCertificate.getVendor().toLowerCase() + ".certificate"; }
  public byte[] getBytes() throws Exception { return file.read(); }
  public String toString() { return getInstalledFileName(); }

  public static final class VendorCertificate
  {
    VendorCertificate(XElem e) { this.e = e; }
    public String getVendor() { return e.get("vendor", ""); }
    private final XElem e;
  }

  public final VendorCertificate vendorCertificate;
  private final BIFile file;
}
