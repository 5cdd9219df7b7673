// Stand-in for the host framework: the user cancelled a login.
package javax.baja.security;

public class CancelledAuthenticationException extends AuthenticationException
{
  public CancelledAuthenticationException() { super("Cancelled"); }
}
