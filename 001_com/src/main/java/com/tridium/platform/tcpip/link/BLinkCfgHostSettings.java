/*
 * Holds the host's link.cfg path, the link modes the host supports and the settings object of the
 * current mode.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.sys.BComponent;
import javax.baja.sys.BVector;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLinkCfgHostSettings are the host's link.cfg: its path, the link modes the host supports and
 * the settings of the active mode.
 */
public class BLinkCfgHostSettings
  extends BComponent
{
  public static final Property linkConfPath = newProperty(1, "", null);
  public static final Property linkModesSupported = newProperty(1, new BVector(), null);
  /**
   * Starts as isolated settings with nothing enabled. Reading link.cfg swaps in either a
   * BDaisyChainSettings or a new BIsolatedLinkSettings, so check the class before casting the
   * value.
   */
  public static final Property linkModeSettings = newProperty(0, new BIsolatedLinkSettings(), null);

  public String getLinkConfPath() { return getString(linkConfPath); }
  public void setLinkConfPath(String v) { setString(linkConfPath, v, null); }
  public BVector getLinkModesSupported() { return (BVector)get(linkModesSupported); }
  public BTcpIpLinkSettings getLinkModeSettings() { return (BTcpIpLinkSettings)get(linkModeSettings); }
  public void setLinkModeSettings(BTcpIpLinkSettings v) { set(linkModeSettings, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLinkCfgHostSettings.class);
}
