// Stand-in for the host framework: checks the credentials that a login's callback handler gives
// against the station's user, through the login modules of the scheme (its package's jaas.config), the name that an SSO
// scheme's session vouches for, or the user's password.
package com.tridium.authn;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.URIParameter;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import com.tridium.session.NiagaraSession;

public class BAuthenticationService extends BAbstractService
{
  /** The scheme that logins to the web server use. */
  public static final Property defaultScheme = newProperty(0, new BAuthenticationScheme(), null);

  public BAuthenticationScheme getDefaultScheme() { return (BAuthenticationScheme)get(defaultScheme); }

  /** The scheme of this name (a child of the service), the default scheme for an empty name, else null. */
  public BAuthenticationScheme getScheme(String name)
  {
    if (name == null || name.isEmpty()) return getDefaultScheme();
    return get(name) instanceof BAuthenticationScheme ? (BAuthenticationScheme)get(name) : null;
  }

  /** The user when the handler's name and password are the user's; else the failure and its cause. */
  public BUser authenticate(NiagaraSession session, BUser user, CallbackHandler handler, BAuthenticationScheme scheme)
    throws AuthenticationException
  {
    if (user == null || handler == null || scheme == null)
      throw new AuthenticationException("Login failed", LoginFailureCause.invalidCredentials);
    URL jaas = scheme.getClass().getResource("jaas.config");
    if (jaas != null) return loginModules(jaas, user, handler, scheme);
    NameCallback name = new NameCallback("username");
    PasswordCallback password = new PasswordCallback("password", false);
    try { handler.handle(new Callback[] { name, password }); }
    catch (IOException | UnsupportedCallbackException e)
    {
      throw new AuthenticationException("Login failed: " + e, LoginFailureCause.invalidCredentials);
    }
    if (scheme instanceof BSSOAuthenticationScheme)
    {
      // the session's sign-on info, which the handler gives as the name, must name the user
      if (!user.getUsername().equals(name.getName()))
        throw new AuthenticationException("Login failed for " + user.getUsername(), LoginFailureCause.SSO_FAILURE);
      return user;
    }
    char[] given = password.getPassword();
    boolean ok = user.getUsername().equals(name.getName()) && given != null
      && MessageDigest.isEqual(new String(given).getBytes(StandardCharsets.UTF_8), user.getPassword().getBytes(StandardCharsets.UTF_8))
      && !user.getPassword().isEmpty();
    password.clearPassword();
    if (!ok) throw new AuthenticationException("Login failed for " + user.getUsername(), LoginFailureCause.invalidCredentials);
    return user;
  }

  /** Runs the login modules that the scheme's jaas.config names for the scheme's type; they must log in this user. */
  private static BUser loginModules(URL jaas, BUser user, CallbackHandler handler, BAuthenticationScheme scheme)
    throws AuthenticationException
  {
    Subject subject = new Subject();
    try
    {
      Configuration config = Configuration.getInstance("JavaLoginConfig", new URIParameter(jaas.toURI()));
      new LoginContext(scheme.getType().getTypeName(), subject, handler, config).login();
    }
    catch (GeneralSecurityException | URISyntaxException e)
    {
      throw new AuthenticationException("Login failed: " + e.getMessage(), LoginFailureCause.invalidCredentials);
    }
    if (subject.getPrincipals(BUser.class).stream().noneMatch(u -> u.getUsername().equals(user.getUsername())))
      throw new AuthenticationException("Login failed for " + user.getUsername(), LoginFailureCause.invalidCredentials);
    return user;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationService.class);
}
