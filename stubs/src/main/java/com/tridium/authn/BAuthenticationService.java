// Stand-in for the host framework: checks the credentials that a login's callback handler gives
// against the station's user.
package com.tridium.authn;

import java.io.IOException;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import com.tridium.session.NiagaraSession;

public class BAuthenticationService extends BAbstractService
{
  /** The scheme that logins to the web server use. */
  public static final Property defaultScheme = newProperty(0, new BAuthenticationScheme(), null);

  public BAuthenticationScheme getDefaultScheme() { return (BAuthenticationScheme)get(defaultScheme); }

  /** The user when the handler's name and password are the user's; else the failure and its cause. */
  public BUser authenticate(NiagaraSession session, BUser user, CallbackHandler handler, BAuthenticationScheme scheme)
    throws AuthenticationException
  {
    if (user == null || handler == null || scheme == null)
      throw new AuthenticationException("Login failed", LoginFailureCause.invalidCredentials);
    NameCallback name = new NameCallback("username");
    PasswordCallback password = new PasswordCallback("password", false);
    try { handler.handle(new Callback[] { name, password }); }
    catch (IOException | UnsupportedCallbackException e)
    {
      throw new AuthenticationException("Login failed: " + e, LoginFailureCause.invalidCredentials);
    }
    char[] given = password.getPassword();
    boolean ok = user.getUsername().equals(name.getName()) && given != null
      && MessageDigest.isEqual(new String(given).getBytes(StandardCharsets.UTF_8), user.getPassword().getBytes(StandardCharsets.UTF_8))
      && !user.getPassword().isEmpty();
    password.clearPassword();
    if (!ok) throw new AuthenticationException("Login failed for " + user.getUsername(), LoginFailureCause.invalidCredentials);
    return user;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAuthenticationService.class);
}
