// Stand-in for the host framework: one time server line of ntp.conf ("server <host> [options]").
package com.tridium.platform.ntp;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;

public class BNtpServer extends BStruct
{
  public static final Property serverString = newProperty(0, "", null);

  public BNtpServer() {}
  public BNtpServer(String line) { setString(serverString, line); }

  public String getServerString() { return getString(serverString); }
  public void setServerString(String s) { setString(serverString, s); }
}
