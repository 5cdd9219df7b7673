package com.tridium.platform.daemon;

/**
 * DaemonSessionListener is told when a daemon session connects, disconnects or fails.
 */
public interface DaemonSessionListener
{
  void sessionConnected(BDaemonSession session);
  void sessionDisconnected(BDaemonSession session);
  void sessionConnectionError(BDaemonSession session, Throwable reason);
}
