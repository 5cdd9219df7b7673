// Stand-in for the host framework: a failed login, with its cause.
package javax.baja.security;

import com.tridium.authn.LoginFailureCause;

public class AuthenticationException extends Exception
{
  public AuthenticationException(String msg, LoginFailureCause cause)
  {
    super(msg);
    this.cause = cause;
  }

  public LoginFailureCause getLoginFailureCause() { return cause; }

  private final LoginFailureCause cause;
}
