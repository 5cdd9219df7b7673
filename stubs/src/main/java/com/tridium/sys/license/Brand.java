// Stand-in for the host framework: the brand of the licence; with no licence there is none.
package com.tridium.sys.license;

import javax.baja.license.FeatureNotLicensedException;

public final class Brand
{
  public static String getBrandId() { throw new FeatureNotLicensedException("brand"); }
  private Brand() {}
}
