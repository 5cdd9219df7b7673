// Stand-in for the host framework: a login failed (unchecked).
package javax.baja.security;

public class AuthenticationException extends RuntimeException
{
  public AuthenticationException() { this(null, null, null); }
  public AuthenticationException(String msg) { this(msg, null, null); }
  public AuthenticationException(String msg, Throwable cause, AuthenticationRealm realm) { super(msg, cause); this.realm = realm; }

  public AuthenticationRealm getRealm() { return realm; }

  private final AuthenticationRealm realm;

  public AuthenticationException(String msg, com.tridium.authn.LoginFailureCause cause) { this(msg, null, null); this.loginFailureCause = cause; }
  public com.tridium.authn.LoginFailureCause getLoginFailureCause() { return loginFailureCause; }
  private com.tridium.authn.LoginFailureCause loginFailureCause;
}
