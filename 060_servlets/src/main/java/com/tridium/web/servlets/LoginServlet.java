package com.tridium.web.servlets;

import com.tridium.authn.BAuthenticationService;
import com.tridium.jetty.NiagaraAuthenticator;

import java.io.IOException;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.authn.BSSOAuthenticationScheme;
import javax.baja.sys.Sys;
import javax.baja.util.Lexicon;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page: asks for the username and password and posts them to
 * j_security_check, where the station's authenticator checks them. When the
 * user named by j_username, or the scheme named by the "scheme" parameter, signs
 * on at an identity provider (an SSO scheme), the session takes that scheme as
 * "ssoScheme" and the sign-on starts there instead.
 */
public class LoginServlet
  extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws IOException
  {
    BAuthenticationService service = (BAuthenticationService)Sys.getService(BAuthenticationService.TYPE);
    String name = req.getParameter("scheme");
    BAuthenticationScheme scheme = name == null ? NiagaraAuthenticator.schemeOf(service, req.getParameter("j_username")) : service.getScheme(name);
    if (scheme instanceof BSSOAuthenticationScheme)
    {
      req.getSession(true).setAttribute("ssoScheme", scheme);
      // the redirect to the identity provider's sign-in page is the host's
      resp.setContentType("text/plain;charset=UTF-8");
      resp.getWriter().println(Lexicon.make("web").getText("login.sso", new Object[] { scheme.getName() }));
      return;
    }
    LoginPage.write(req, resp, "j_security_check", req.getParameter("j_username"), true);
  }
}
