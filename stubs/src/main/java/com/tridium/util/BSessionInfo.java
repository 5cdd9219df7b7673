// Stand-in for the host framework: what is known of a session (host, time, user).
package com.tridium.util;

import javax.baja.sys.BAbsTime;

public final class BSessionInfo
{
  public static BSessionInfo make(String host, BAbsTime connected, String x, String user, String address, boolean fips)
  {
    return new BSessionInfo(host, connected, user, address, fips);
  }

  private BSessionInfo(String host, BAbsTime connected, String user, String address, boolean fips)
  {
    this.host = host; this.connected = connected; this.user = user; this.address = address; this.fips = fips;
  }

  public String getHost() { return host; }
  public BAbsTime getConnectedTime() { return connected; }
  public String getUser() { return user; }
  public String getAddress() { return address; }
  public boolean isFips() { return fips; }
  public String toString() { return user + "@" + host; }

  private final String host, user, address;
  private final BAbsTime connected;
  private final boolean fips;
}
