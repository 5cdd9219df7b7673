// Stand-in for the host framework: the licence manager. It holds no licence, so every check fails.
package javax.baja.license;

public class LicenseManager
{
  public Feature checkFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature);
  }

  public Feature getFeature(String vendor, String feature) { return checkFeature(vendor, feature); }

  /** The features of the installed licences: none. */
  public Feature[] getFeatures() { return new Feature[0]; }
}
