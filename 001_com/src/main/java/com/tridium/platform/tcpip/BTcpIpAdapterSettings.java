package com.tridium.platform.tcpip;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTcpIpAdapterSettings are the settings of one network adapter.
 */
public class BTcpIpAdapterSettings
  extends BComponent
{
  public static final Property id = newProperty(1, "", null);
  public static final Property description = newProperty(1, "", null);
  public static final Property isAdapterEnabled = newProperty(0, true, null);
  public static final Property isDhcpEnabled = newProperty(0, false, null);
  public static final Property ipAddress = newProperty(0, "", null);
  public static final Property subnetMask = newProperty(0, "", null);
  public static final Property defaultGateway = newProperty(0, "", null);
  public static final Property isIpv6Enabled = newProperty(0, false, null);
  public static final Property isIpv6DhcpEnabled = newProperty(0, false, null);
  public static final Property ipv6Address = newProperty(0, "", null);
  public static final Property isReadonly = newProperty(1, false, null);

  public String getId() { return getString(id); }
  public boolean getIsAdapterEnabled() { return getBoolean(isAdapterEnabled); }
  public void setIsAdapterEnabled(boolean v) { setBoolean(isAdapterEnabled, v, null); }
  public boolean getIsDhcpEnabled() { return getBoolean(isDhcpEnabled); }
  public void setIsDhcpEnabled(boolean v) { setBoolean(isDhcpEnabled, v, null); }
  public String getIpAddress() { return getString(ipAddress); }
  public void setIpAddress(String v) { setString(ipAddress, v, null); }
  public String getSubnetMask() { return getString(subnetMask); }
  public boolean getIsIpv6Enabled() { return getBoolean(isIpv6Enabled); }
  public void setIsIpv6Enabled(boolean v) { setBoolean(isIpv6Enabled, v, null); }
  public boolean getIsIpv6DhcpEnabled() { return getBoolean(isIpv6DhcpEnabled); }
  public void setIsIpv6DhcpEnabled(boolean v) { setBoolean(isIpv6DhcpEnabled, v, null); }
  public boolean getIsReadonly() { return getBoolean(isReadonly); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpIpAdapterSettings.class);
}
