/*
 * Bridges Jetty's login contract to Niagara authentication. login resolves the named user and
 * hands it to BAuthenticationService together with the session's callback handler and
 * authentication scheme. The result is wrapped in a NiagaraUserIdentity. The identity service
 * starts as Jetty's default and can be replaced by the container through the setter.
 */
package com.tridium.jetty;

import com.tridium.authn.BAuthenticationService;

import java.util.logging.Logger;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.ServletRequest;

import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;

final class NiagaraLoginService
  implements LoginService
{
  NiagaraLoginService(String realm)
  {
    name = realm;

    idService = new DefaultIdentityService();
  }

  public String getName()
  {
    return name;
  }

  public UserIdentity login(String username, Object credentials, ServletRequest request)
  {
    // without a username there is nothing to authenticate
    if (username == null)
    {
      return null;
    }

    BUserService userService = (BUserService)Sys.getService(BUserService.TYPE);
    // The credentials argument is expected to be the NiagaraHttpSession itself, not a password,
    // and the cast fails for any other object. The callback handler and scheme passed to
    // authentication are read from that session's attributes.
    NiagaraHttpSession session = (NiagaraHttpSession)credentials;

    CallbackHandler handler = (CallbackHandler)session.getAttribute("callbackHandler");
    BAuthenticationScheme scheme = (BAuthenticationScheme)session.getAttribute("authenticationScheme");

    BUser user = userService.getUser(username);

    try
    {
      BAuthenticationService authService = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
      user = authService.authenticate(session, user, handler, scheme);
    }
    catch (AuthenticationException e)
    {
      if (e.getLoginFailureCause() != null)
      {
        // The cause is kept on the session as loginFailureCause, the same attribute
        // NiagaraSessionHandler sets. Returning null tells Jetty the login failed.
        session.setAttribute("loginFailureCause", e.getLoginFailureCause());
      }
      log.info(e.toString() + ": most likely a username/password mismatch");
      return null;
    }

    return new NiagaraUserIdentity(user);
  }

  public boolean validate(UserIdentity user)
  {
    return true;
  }

  public IdentityService getIdentityService()
  {
    return idService;
  }

  public void setIdentityService(IdentityService service)
  {
    idService = service;
  }

  public void logout(UserIdentity user)
  {
  }

  private String name;
  private IdentityService  idService;

  /**
   * Logs under BJettyWebServer's logger name, so these messages appear alongside that class's
   * output.
   */
  private final static Logger log = Logger.getLogger(BJettyWebServer.class.getName());
}
