// Stand-in for the host framework: a licensed feature and its attributes.
package javax.baja.license;

public interface Feature
{
  String getVendorName();
  String getFeatureName();
  String get(String attr, String def);
  boolean getb(String attr, boolean def);
}
