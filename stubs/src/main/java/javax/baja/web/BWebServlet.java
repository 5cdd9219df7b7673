// Stand-in for the host framework: a component that offers a servlet at /<servletName> of the
// station's web server. It registers with the web server while it runs.
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServlet;

public abstract class BWebServlet extends BComponent
{
  public static final Property servletName = newProperty(0, "", null);

  public String getServletName() { return getString(servletName); }

  public boolean isValidServletName() { return validServletName; }
  public void setValidServletName(boolean v) { validServletName = v; }

  /** The servlet that serves the requests under /<servletName>. */
  public abstract HttpServlet getHttpServlet();

  public void started() throws Exception { server().ifPresent(s -> s.register(this)); }
  public void stopped() throws Exception { server().ifPresent(s -> s.unregister(this)); }

  public void changed(Property p, Context cx)
  {
    if (p != servletName || !isRunning()) return;
    server().ifPresent(s -> { s.unregister(this); s.register(this); });
  }

  private static java.util.Optional<BWebServer> server()
  {
    return Sys.findService(BWebServer.TYPE).map(s -> (BWebServer)s);
  }

  private volatile boolean validServletName;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebServlet.class);
}
