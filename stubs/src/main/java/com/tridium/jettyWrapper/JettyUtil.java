// Stand-in for the host framework: the host's shared Jetty settings.
package com.tridium.jettyWrapper;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.Server;

public final class JettyUtil
{
  /** The settings every connector starts from: no server version or date header. */
  public static HttpConfiguration makeBasicHttpConfiguration()
  {
    HttpConfiguration c = new HttpConfiguration();
    c.setSendServerVersion(false);
    c.setSendXPoweredBy(false);
    c.setSendDateHeader(false);
    return c;
  }

  /** After a start, drops the server's attributes that only the start used. */
  public static void clearHandlers(Server server) { server.clearAttributes(); }

  /** Jetty's process-wide settings, set once before any server is made. */
  public static Void jettyPreconfigure()
  {
    System.setProperty("org.eclipse.jetty.util.log.announce", "false");
    return null;
  }

  private JettyUtil() {}
}
