// Stand-in for the host framework: the licence manager. It holds no licence, so every feature
// that is asked for is not licensed.
package javax.baja.license;

public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();

  public Feature getFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature);
  }

  private LicenseManager() {}
}
