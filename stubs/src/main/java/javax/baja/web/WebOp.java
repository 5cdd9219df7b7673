// Stand-in for the host framework: one web request as a Context: request, response, target ord and user.
package javax.baja.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebOp implements Context
{
  public WebOp(HttpServletRequest req, HttpServletResponse resp, BOrd ord, BUser user, BWebProfileConfig profile)
  {
    this.req = req;
    this.resp = resp;
    this.ord = ord;
    this.user = user;
    this.profile = profile;
  }

  public HttpServletRequest getRequest() { return req; }
  public HttpServletResponse getResponse() { return resp; }
  public void setContentType(String type) { resp.setContentType(type); }
  public PrintWriter getWriter() throws IOException { return resp.getWriter(); }
  public HtmlWriter getHtmlWriter() throws IOException { return new HtmlWriter(resp.getWriter()); }
  public UserAgent getUserAgent() { return new UserAgent(req.getHeader("User-Agent")); }
  public BOrd getOrd() { return ord; }
  public BWebService getService() { return (BWebService)Sys.getService(BWebService.TYPE); }
  public BWebProfileConfig getProfileConfig() { return profile; }

  public String getLanguage() { return req.getLocale().toLanguageTag(); }
  public BObject getFacet(String name) { return null; }
  public BFacets getFacets() { return BFacets.NULL; }
  public BUser getUser() { return user; }
  public Context getBase() { return null; }

  private final HttpServletRequest req;
  private final HttpServletResponse resp;
  private final BOrd ord;
  private final BUser user;
  private final BWebProfileConfig profile;

  /** The web environment of the request (home page, profile); none is set up here. */
  public IWebEnv getWebEnv() { return null; }
}
