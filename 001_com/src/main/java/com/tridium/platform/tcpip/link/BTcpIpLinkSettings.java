/*
 * Abstract base struct for the settings of one link.cfg mode, which gives every mode an isReadOnly
 * flag with flags 1. BLinkCfgHostSettings holds one subclass instance as the settings of the
 * active mode.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BTcpIpLinkSettings are the settings of one link mode of link.cfg.
 */
public abstract class BTcpIpLinkSettings
  extends BStruct
{
  public static final Property isReadOnly = newProperty(1, false, null);

  public boolean getIsReadOnly() { return getBoolean(isReadOnly); }
  public void setIsReadOnly(boolean v) { setBoolean(isReadOnly, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTcpIpLinkSettings.class);
}
