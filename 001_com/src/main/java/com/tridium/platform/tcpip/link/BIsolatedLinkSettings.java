/*
 * Holds link.cfg's "standard" mode, where each port is its own network. In the tests "mode
 * standard" sets isIsolatedEnabled to true, while a mode line with no value gives this class with
 * the flag still false.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BIsolatedLinkSettings: each port is its own network ("standard" mode of link.cfg).
 */
public class BIsolatedLinkSettings
  extends BTcpIpLinkSettings
{
  public static final Property isIsolatedEnabled = newProperty(0, false, null);

  public boolean getIsIsolatedEnabled() { return getBoolean(isIsolatedEnabled); }
  public void setIsIsolatedEnabled(boolean v) { setBoolean(isIsolatedEnabled, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIsolatedLinkSettings.class);
}
