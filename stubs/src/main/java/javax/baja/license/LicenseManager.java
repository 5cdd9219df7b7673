// Stand-in for the host framework: the licence manager. It holds no licence: every feature check
// fails, and nothing (no key, setting or date) makes one pass.
package javax.baja.license;

public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();

  public Feature getFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature);
  }

  public Feature[] getFeatures() { return new Feature[0]; }

  private LicenseManager() {}
}
