package com.tridium.platform.daemon;

/**
 * DaemonResponseException is an error answer of the daemon.
 */
public class DaemonResponseException
  extends RuntimeException
{
  public DaemonResponseException(int responseCode, String address, String method, String uri)
  {
    super(address + " " + method + " " + uri + ": " + responseCode);
    this.responseCode = responseCode;
  }

  public DaemonResponseException(int responseCode, String address, String message)
  {
    super(message);
    this.responseCode = responseCode;
  }

  public final int responseCode;
}
