// Stand-in for the host framework: the brand of this runtime. No brand is set, so every check passes no brand out.
package com.tridium.sys.license;

import javax.baja.file.FilePath;
import javax.baja.license.FeatureNotLicensedException;

public final class Brand
{
  public static final FilePath BRAND_PROPS_PATH = new FilePath("~etc/brand.properties");

  public static String getBrandId() { return System.getProperty("niagara.brand", ""); }

  /** A brand other than this runtime's may not be reached. */
  public static void checkWbOut(String brand) { check(brand); }
  public static void checkStationOut(String brand) { check(brand); }

  private static void check(String brand)
  {
    if (!brand.equals(getBrandId())) throw new FeatureNotLicensedException("Brand " + brand + " is not licensed");
  }

  private Brand() {}
}
