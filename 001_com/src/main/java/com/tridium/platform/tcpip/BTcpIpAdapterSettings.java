/*
 * Holds one network adapter's settings as a child of the adapters component of BTcpIpHostSettings,
 * where TcpUtil names it by the escaped adapter id. TcpUtil fills it from the attributes of an
 * <adapter> element and writes it back the same way, one attribute per frozen property whose value
 * is simple. DhcpdUtil may add a dynamic dhcpdEnabled slot to it. Address fields are plain
 * strings, and nothing here checks their format.
 */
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
  /**
   * Has no setter, but TcpUtil.setFields still sets it from the id attribute, as it does every
   * frozen property with a matching attribute. Its escaped form is the child's slot name.
   */
  public static final Property id = newProperty(1, "", null);
  public static final Property description = newProperty(1, "", null);
  public static final Property isAdapterEnabled = newProperty(0, true, null);
  public static final Property isDhcpEnabled = newProperty(0, false, null);
  /**
   * IPv4 address, mask and gateway are kept as text exactly as received, with an empty string as
   * the unset default. Only the address has a setter here.
   */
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

  // Read by the KNXnet/IP link layer (021_eibnetIp) when it lists and dumps the adapters.
  public static final Property canDisableAdapter = newProperty(1, false, null);
  public static final Property canUseDhcp = newProperty(1, false, null);
  /**
   * This is not a simple value, so TcpUtil never writes it as an attribute or fills it from XML.
   * It changes only through getDnsHosts() and the returned vector.
   */
  public static final Property dnsHosts = newProperty(0, new javax.baja.sys.BVector(), null);
  public static final Property domain = newProperty(0, "", null);
  /**
   * The DHCP host and lease times are plain strings with flags 1, and nothing here parses them as
   * dates.
   */
  public static final Property dhcpHost = newProperty(1, "", null);
  public static final Property dhcpLeaseGranted = newProperty(1, "", null);
  public static final Property dhcpLeaseExpires = newProperty(1, "", null);
  /**
   * Returns the same value as getId(), because both read the id property.
   */
  public String getAdapterId() { return getId(); }
  public String getDescription() { return getString(description); }
  public boolean getCanDisableAdapter() { return getBoolean(canDisableAdapter); }
  public boolean getCanUseDhcp() { return getBoolean(canUseDhcp); }
  public String getDefaultGateway() { return getString(defaultGateway); }
  public javax.baja.sys.BVector getDnsHosts() { return (javax.baja.sys.BVector)get(dnsHosts); }
  public String getDomain() { return getString(domain); }
  public String getDhcpHost() { return getString(dhcpHost); }
  public String getDhcpLeaseGranted() { return getString(dhcpLeaseGranted); }
  public String getDhcpLeaseExpires() { return getString(dhcpLeaseExpires); }
}
