// Stand-in for the host framework: web helpers.
package com.tridium.web;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PrivilegedActionException;

import javax.baja.sys.BValue;
import javax.baja.web.BWebService;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public final class WebUtil
{
  /** The redirect location for a path of this server. */
  public static String getRedirect(HttpServletRequest request, String path) { return path; }

  public static void closeOutputStream(OutputStream out)
  {
    if (out == null) return;
    try { out.close(); } catch (IOException ignore) {}
  }

  /** The ord of the web service's logo ("logo" slot), or null when it has none. */
  public static String getLogo(BWebService service)
  {
    BValue v = service.get("logo");
    return v == null ? null : v.toString();
  }

  public static void handleServletPrivilegedException(PrivilegedActionException e) throws IOException, ServletException
  {
    Exception x = e.getException();
    if (x instanceof IOException) throw (IOException)x;
    if (x instanceof ServletException) throw (ServletException)x;
    throw new ServletException(x);
  }

  private WebUtil() {}
}
