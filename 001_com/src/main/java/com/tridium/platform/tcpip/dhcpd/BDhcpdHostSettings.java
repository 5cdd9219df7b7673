package com.tridium.platform.tcpip.dhcpd;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDhcpdHostSettings are the host's DHCP server settings: the path and text of its dhcpd.conf
 * and, under adapters, one boolean a network adapter that serves DHCP.
 */
public class BDhcpdHostSettings
  extends BComponent
{
  public static final Property dhcpdConfPath = newProperty(1, "", null);
  public static final Property dhcpdConf = newProperty(0, "", null);
  public static final Property isReadOnly = newProperty(1, false, null);
  public static final Property adapters = newProperty(0, new BComponent(), null);

  public String getDhcpdConfPath() { return getString(dhcpdConfPath); }
  public void setDhcpdConfPath(String v) { setString(dhcpdConfPath, v, null); }
  public String getDhcpdConf() { return getString(dhcpdConf); }
  public void setDhcpdConf(String v) { setString(dhcpdConf, v, null); }
  public boolean getIsReadOnly() { return getBoolean(isReadOnly); }
  public void setIsReadOnly(boolean v) { setBoolean(isReadOnly, v, null); }
  public BComponent getAdapters() { return (BComponent)get(adapters); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDhcpdHostSettings.class);
}
