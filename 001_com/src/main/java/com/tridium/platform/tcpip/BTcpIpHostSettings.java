/*
 * Holds the host's network settings: its name, whether it uses IPv6, one BTcpIpAdapterSettings
 * child per adapter under adapters, and the hosts file text. TcpUtil fills and serializes the
 * simple properties and the adapter children. The hosts file text travels apart from that XML and
 * is loaded by loadHostFileContents.
 */
package com.tridium.platform.tcpip;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTcpIpHostSettings are the host's network settings: its name, its adapters (one
 * BTcpIpAdapterSettings child each) and the contents of its hosts file.
 */
public class BTcpIpHostSettings
  extends BComponent
{
  public static final Property hostName = newProperty(0, "", null);
  public static final Property isReadonly = newProperty(1, false, null);
  public static final Property niagaraUsesIpv6 = newProperty(0, false, null);
  /**
   * Plain container whose dynamic children TcpUtil adds and removes, naming each by its escaped
   * adapter id.
   */
  public static final Property adapters = newProperty(0, new BComponent(), null);
  public static final Property hostFileContents = newProperty(0, "", null);

  public String getHostName() { return getString(hostName); }
  public void setHostName(String v) { setString(hostName, v, null); }
  public boolean getIsReadonly() { return getBoolean(isReadonly); }
  public void setIsReadonly(boolean v) { setBoolean(isReadonly, v, null); }
  public boolean getNiagaraUsesIpv6() { return getBoolean(niagaraUsesIpv6); }
  public void setNiagaraUsesIpv6(boolean v) { setBoolean(niagaraUsesIpv6, v, null); }
  public BComponent getAdapters() { return (BComponent)get(adapters); }
  public String getHostFileContents() { return getString(hostFileContents); }
  public void setHostFileContents(String v) { setString(hostFileContents, v, null); }

  /**
   * Reads the whole stream as UTF-8 into hostFileContents. The try-with-resources closes the
   * stream even when the read fails, and in that case the property keeps its old text.
   */
  public void loadHostFileContents(InputStream in)
    throws IOException
  {
    try (InputStream i = in)
    {
      setHostFileContents(new String(i.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpIpHostSettings.class);
}
