package com.tridium.platform.daemon;

import java.net.InetSocketAddress;
import java.net.Socket;

import javax.baja.naming.BLocalHost;
import javax.baja.security.BUsernameAndPassword;

/**
 * LocalSessionUtil keeps this machine's daemon session. The daemon's port is the system property
 * niagara.daemon.port (default 3011); when niagara.daemon.user is set, the session logs in with it
 * and niagara.daemon.password.
 */
public class LocalSessionUtil
{
  public static int getLocalPort() { return Integer.getInteger("niagara.daemon.port", 3011); }

  /** True when a daemon listens on this machine's daemon port. */
  public static boolean localDaemonIsAvailable()
  {
    try (Socket s = new Socket())
    {
      s.connect(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), getLocalPort()), 500);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  public static synchronized BDaemonSession getLocalSession()
  {
    if (session == null)
    {
      session = BDaemonSession.make(BLocalHost.INSTANCE, getLocalPort());
      try
      {
        logInAsDaemonUser(session);
      }
      catch (java.net.ConnectException e)
      {
        BDaemonSession.log.warning("Cannot connect to the local daemon: " + e.getMessage());
      }
    }
    return session;
  }

  /**
   * When niagara.daemon.user is set, logs the session in with it and niagara.daemon.password and
   * loads the session's host properties; otherwise does nothing.
   */
  static void logInAsDaemonUser(BDaemonSession session)
    throws java.net.ConnectException
  {
    String user = System.getProperty("niagara.daemon.user");
    if (user == null) return;
    session.setCredentials(new BUsernameAndPassword(user, System.getProperty("niagara.daemon.password", "")), true);
    session.updateHostProperties();
  }

  public static synchronized void resetLocalSession()
  {
    if (session != null) session.close();
    session = null;
  }

  private static BDaemonSession session;
}
