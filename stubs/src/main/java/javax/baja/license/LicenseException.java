// Stand-in for the host framework: a licence error.
package javax.baja.license;

public class LicenseException extends RuntimeException
{
  public LicenseException(String msg) { super(msg); }
}
