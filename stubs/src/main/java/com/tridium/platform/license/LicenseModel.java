// Stand-in for the host framework: a licence model offered by the licensing portal.
package com.tridium.platform.license;

import java.util.List;
import javax.baja.sys.Context;

public class LicenseModel
{
  public LicenseModel(String description, List<LicenseInfo> licenses) { this.description = description; this.licenses = licenses; }

  public boolean hasDescription() { return description != null && !description.isEmpty(); }
  public String toString(Context cx) { return description; }
  public List<LicenseInfo> getLicenseInfos() { return licenses; }

  private final String description;
  private final List<LicenseInfo> licenses;
}
