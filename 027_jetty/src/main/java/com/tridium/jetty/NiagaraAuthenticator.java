package com.tridium.jetty;

import com.tridium.authn.BAuthenticationService;
import com.tridium.saml.rp.servlet.SAMLAuthenticationInfo;
import com.tridium.web.CookieUtil;
import com.tridium.web.servlets.WebStartServlet;

import java.io.IOException;

import javax.baja.agent.AgentInfo;
import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import javax.baja.web.authn.BWebCallbackHandler;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.security.Authenticator;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.security.authentication.SessionAuthentication;
import org.eclipse.jetty.server.Authentication;
import org.eclipse.jetty.server.UserIdentity;

/**
 * Form login of the station's web contexts. A session that has logged in, or that
 * was made for a super session (super_session_id cookie), is authenticated; the login pages (prelogin, login, login/*, logout), and the web
 * start requests that defer authentication while web start is enabled, are open;
 * any other request is sent to the context's prelogin page. A login runs through the
 * authentication scheme named by the user: the login form posts j_username and
 * j_password to j_security_check; a scheme with a web callback handler takes the
 * posts to j_security_check (the first names j_username) until it is done; a sign-on
 * that the session's SSO scheme took in logs in its name id. The login service
 * checks them with the session as the credentials.
 */
public final class NiagaraAuthenticator
  implements Authenticator
{
  public void setWebStartEnabled(boolean webStartEnabled)
  {
    this.webStartEnabled = webStartEnabled;
  }

  public void setConfiguration(AuthConfiguration configuration)
  {
    loginService = configuration.getLoginService();
    if (loginService == null)
      throw new IllegalStateException("No LoginService for " + this + " in " + configuration);
  }

  public String getAuthMethod()
  {
    return "FORM";
  }

  public void prepareRequest(ServletRequest request)
  {
  }

  public Authentication validateRequest(ServletRequest request, ServletResponse response, boolean mandatory)
    throws ServerAuthException
  {
    HttpServletRequest req = (HttpServletRequest)request;
    HttpServletResponse resp = (HttpServletResponse)response;
    String contextPath = req.getContextPath();
    String path = req.getRequestURI().substring(contextPath.length());

    HttpSession session = req.getSession(false);
    // a new session authenticates itself from the super session of the client's super_session_id cookie
    if (session == null && CookieUtil.getCookieFromName(req, "super_session_id") != null)
      session = req.getSession(true);
    if (session != null)
    {
      Object auth = session.getAttribute(SessionAuthentication.__J_AUTHENTICATED);
      if (auth instanceof Authentication.User)
        return (Authentication)auth;
    }

    try
    {
      if (path.equals(SECURITY_CHECK) && ("POST".equals(req.getMethod())
        || (session != null && session.getAttribute("saml.authnInfo") instanceof SAMLAuthenticationInfo)))
        return login(req, resp, contextPath);

      if (!mandatory || isOpen(req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo()), req.getRequestURI()))
        return Authentication.UNAUTHENTICATED;

      resp.sendRedirect(contextPath + "/prelogin");
      return Authentication.SEND_CONTINUE;
    }
    catch (IOException e)
    {
      throw new ServerAuthException(e);
    }
  }

  public boolean secureResponse(ServletRequest request, ServletResponse response, boolean mandatory, Authentication.User validatedUser)
  {
    return true;
  }

  private Authentication login(HttpServletRequest req, HttpServletResponse resp, String contextPath)
    throws IOException
  {
    HttpSession session = req.getSession(true);
    BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
    String username;
    CallbackHandler handler;
    BAuthenticationScheme scheme;
    Object signOn = session.getAttribute("saml.authnInfo");
    if (signOn instanceof SAMLAuthenticationInfo)
    {
      // a sign-on that the SSO scheme of the session took in: its name id logs in through that scheme
      session.removeAttribute("saml.authnInfo");
      username = ((SAMLAuthenticationInfo)signOn).getNameId();
      handler = new FormCallbackHandler(username, null);
      scheme = (BAuthenticationScheme)session.getAttribute("ssoScheme");
    }
    else
    {
      // the scheme named by the user; one with a web callback handler takes the requests until it is done (0)
      BWebCallbackHandler web = (BWebCallbackHandler)session.getAttribute(WEB_HANDLER);
      username = req.getParameter("j_username");
      scheme = web == null ? schemeOf(service, username) : null;
      if (web == null)
        web = webHandler(scheme);
      if (web != null)
      {
        int result = web.handleRequest(req, resp);
        if (result == 1)
        {
          session.setAttribute(WEB_HANDLER, web);
          return Authentication.SEND_CONTINUE;
        }
        session.removeAttribute(WEB_HANDLER);
        if (result == 0)
          username = web.getUsername();
        // a request that is not the handler's (3) logs no one in
        scheme = result == 0 ? schemeOf(service, username) : null;
      }
      handler = web != null ? web : new FormCallbackHandler(username, req.getParameter("j_password"));
      // a password form does not log in a user who signs on at an identity provider
      if (scheme instanceof BSSOAuthenticationScheme)
        scheme = null;
    }

    session.setAttribute("callbackHandler", handler);
    session.setAttribute("authenticationScheme", scheme);
    UserIdentity user;
    try
    {
      user = loginService.login(username, session, req);
    }
    finally
    {
      session.removeAttribute("callbackHandler");
      session.removeAttribute("authenticationScheme");
    }

    if (user == null)
    {
      resp.sendRedirect(contextPath + "/login");
      return Authentication.SEND_FAILURE;
    }

    req.changeSessionId();
    session.removeAttribute("loginFailureCause");
    session.setAttribute(SessionAuthentication.__J_AUTHENTICATED, new SessionAuthentication(getAuthMethod(), user, null));
    resp.sendRedirect(contextPath + "/");
    return Authentication.SEND_SUCCESS;
  }

  /** The authentication scheme named by the user of this name (the default one for no name); null when none. */
  public static BAuthenticationScheme schemeOf(BAuthenticationService service, String username)
  {
    BUser user = username == null ? null : ((BUserService)Sys.getService(BUserService.TYPE)).getUser(username);
    return service.getScheme(user == null ? null : user.getString(BUser.authenticationSchemeName));
  }

  /** A new web callback handler of the scheme (its agent), or null. */
  private static BWebCallbackHandler webHandler(BAuthenticationScheme scheme)
  {
    if (scheme != null)
      for (AgentInfo agent : scheme.getAgents().list())
        if (agent.getInstance() instanceof BWebCallbackHandler)
          return (BWebCallbackHandler)agent.getInstance();
    return null;
  }

  private boolean isOpen(String path, String uri)
  {
    return path.equals("/prelogin") || path.equals("/login") || path.startsWith("/login/") || path.equals("/logout")
      || (webStartEnabled && WebStartServlet.matchDeferredAuthRequest(uri));
  }

  /** Gives the login form's name and password to the authentication service. */
  private static final class FormCallbackHandler
    implements CallbackHandler
  {
    private FormCallbackHandler(String username, String password)
    {
      this.username = username;
      this.password = password;
    }

    public void handle(Callback[] callbacks)
      throws UnsupportedCallbackException
    {
      for (Callback c : callbacks)
      {
        if (c instanceof NameCallback)
          ((NameCallback)c).setName(username);
        else if (c instanceof PasswordCallback)
          ((PasswordCallback)c).setPassword(password == null ? null : password.toCharArray());
        else
          throw new UnsupportedCallbackException(c);
      }
    }

    private final String username;
    private final String password;
  }

  private static final String SECURITY_CHECK = "/j_security_check";
  private static final String WEB_HANDLER = "com.tridium.jetty.webCallbackHandler";

  private volatile LoginService loginService;
  private volatile boolean webStartEnabled;
}
