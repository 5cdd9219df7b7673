// Stand-in for the host framework: mounts a servlet class of a module (servletClass) at
// /<servletName>, the way the host's own web modules mount theirs.
package com.tridium.web;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.BWebServlet;
import javax.servlet.http.HttpServlet;

public class BMountedServlet extends BWebServlet
{
  public static final Property servletClass = newProperty(0, "", null);

  public synchronized HttpServlet getHttpServlet()
  {
    if (servlet == null)
    {
      try { servlet = (HttpServlet)Class.forName(getString(servletClass)).getDeclaredConstructor().newInstance(); }
      catch (ReflectiveOperationException e) { throw new IllegalStateException("Cannot make servlet " + getString(servletClass), e); }
    }
    return servlet;
  }

  private HttpServlet servlet;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMountedServlet.class);
}
