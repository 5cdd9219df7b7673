package com.tridium.platform.daemon;

/**
 * DaemonAuthenticationException carries why the daemon refused a login.
 */
public class DaemonAuthenticationException
  extends Exception
{
  public DaemonAuthenticationException(String message) { super(message); }
}
