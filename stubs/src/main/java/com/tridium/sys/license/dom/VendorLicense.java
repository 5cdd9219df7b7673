// Stand-in for the host framework: one vendor's licence as its file holds it: <license vendor version brandId hostId
// expiration [maintenanceExpiration] [unreleasedSwAccessExpiration]><feature name .../></license>. It is read, never checked or made here.
package com.tridium.sys.license.dom;

import java.io.InputStream;
import java.util.Optional;
import com.tridium.sys.license.LicenseUtil;
import javax.baja.util.Version;
import javax.baja.xml.XElem;
import javax.baja.xml.XParser;

public class VendorLicense
{
  public VendorLicense(XElem elem) { this.elem = elem; }

  public static VendorLicense read(InputStream in) throws Exception { return new VendorLicense(XParser.make(in).parse()); }

  public String getVendor() { return elem.get("vendor", ""); }
  public Version getVersion() { return new Version(elem.get("version", "0")); }
  public String getBrandId() { return elem.get("brandId", null); }
  public String getHostId() { return elem.get("hostId", ""); }
  public String getExpiration() { return elem.get("expiration", "never"); }

  /** The feature element of that name, or null. */
  public XElem getFeature(String name)
  {
    for (XElem f : elem.elems("feature")) if (name.equals(f.get("name", null))) return f;
    return null;
  }

  public Optional<Long> getMaintenanceExpiration() { return date("maintenanceExpiration"); }
  public Optional<Long> getUnreleasedSwAccessExpiration() { return date("unreleasedSwAccessExpiration"); }

  private Optional<Long> date(String attr)
  {
    String d = elem.get(attr, null);
    return d == null ? Optional.empty() : Optional.of(LicenseUtil.parseDate(d));
  }

  public XElem getElem() { return elem; }

  /** The licence file's content. */
  public byte[] encode()
  {
    java.io.StringWriter w = new java.io.StringWriter();
    javax.baja.xml.XWriter x = new javax.baja.xml.XWriter(w);
    elem.write(x);
    x.flush();
    return w.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }
  public String toString() { return getVendor() + " " + getVersion(); }

  private final XElem elem;
}
