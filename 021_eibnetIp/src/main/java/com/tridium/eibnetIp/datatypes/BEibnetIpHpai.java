/*
 * A struct holding an endpoint's IPv4 address as dotted text and its UDP port, each read and set
 * through its own Property.
 */
package com.tridium.eibnetIp.datatypes;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Host Protocol Address Information: the IPv4 address and UDP port of an endpoint.
 */
public class BEibnetIpHpai
  extends BStruct
{
  public static final Property address = newProperty(0, "0.0.0.0", null);
  public String getAddress() { return getString(address); }
  public void setAddress(String v) { setString(address, v, null); }

  public static final Property port = newProperty(0, 0, null);
  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEibnetIpHpai.class);
}
