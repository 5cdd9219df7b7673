// Stand-in for the host framework: a licensed feature of a vendor.
package javax.baja.license;

public interface Feature
{
  String getVendorName();
  String getFeatureName();
}
