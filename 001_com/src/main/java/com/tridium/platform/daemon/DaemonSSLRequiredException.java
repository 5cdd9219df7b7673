/*
 * An unchecked exception for a daemon that answers with a redirect to a secure location, which it
 * keeps for getLocation.
 */
package com.tridium.platform.daemon;

/**
 * DaemonSSLRequiredException: the daemon redirects to its secure location.
 */
public class DaemonSSLRequiredException
  extends RuntimeException
{
  public DaemonSSLRequiredException(int responseCode, String host, String method, String uri, String location)
  {
    // Gives, for example, "h GET /x: 302 requires a secure connection at L".
    super(host + " " + method + " " + uri + ": " + responseCode + " requires a secure connection at " + location);
    this.location = location;
  }

  public String getLocation() { return location; }

  private final String location;
}
