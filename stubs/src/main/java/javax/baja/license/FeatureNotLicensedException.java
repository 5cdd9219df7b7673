// Stand-in for the host framework: thrown when the licence holds no such feature.
package javax.baja.license;

public class FeatureNotLicensedException extends SecurityException
{
  public FeatureNotLicensedException(String msg) { super(msg); }
}
