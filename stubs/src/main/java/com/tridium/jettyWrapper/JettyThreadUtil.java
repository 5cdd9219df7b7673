// Stand-in for the host framework: how many threads the web server needs (Jetty's own defaults for
// connectors with -1 acceptors or 0 selectors).
package com.tridium.jettyWrapper;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

public final class JettyThreadUtil
{
  /** Threads that serve requests besides the connectors: one a core. */
  public static int getBaseThreadCount(int cores) { return Math.max(1, cores); }

  /** Acceptor and selector threads of a connector with these settings. */
  public static int calcThreads(int acceptors, int selectors, int cores)
  {
    int a = acceptors < 0 ? Math.max(1, Math.min(4, cores / 8)) : acceptors;
    int s = selectors > 0 ? selectors : Math.max(1, Math.min(4, cores / 2));
    return a + s;
  }

  /** Acceptor and selector threads of the server's connectors. */
  public static int getThreadCount(Server server)
  {
    int n = 0;
    for (Connector c : server.getConnectors())
      if (c instanceof ServerConnector)
        n += ((ServerConnector)c).getAcceptors() + ((ServerConnector)c).getSelectorManager().getSelectorCount();
    return n;
  }

  private JettyThreadUtil() {}
}
