/*
 * Holds link.cfg's bridged mode, that is, whether it is on and the spanning tree values. The tests
 * show LinkCfgUtil building one of these for "mode daisychain" and setting isDaisyChainEnabled. It
 * reads enabled, bridge_priority, port_priority1 and hello_time only inside [stp], and a later
 * block with the same keys changes nothing.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDaisyChainSettings: the ports are bridged ("daisychain" mode of link.cfg), with the spanning
 * tree protocol settings of its [stp] block.
 */
public class BDaisyChainSettings
  extends BTcpIpLinkSettings
{
  public static final Property isDaisyChainEnabled = newProperty(0, false, null);
  /**
   * Has flags 1, is true by default and has no setter.
   */
  public static final Property isStpSupported = newProperty(1, true, null);
  public static final Property isStpEnabled = newProperty(0, false, null);
  /**
   * Bridge priority ordinals are the priority values themselves, multiples of 4096 from 0 to
   * 61440. For example, "bridge_priority 61440" in the file gives ordinal 61440.
   */
  public static final Property bridgePriority = newProperty(0, BBridgePriority.DEFAULT, null);
  /**
   * Port priorities step by 16 from 0 to 240, with 128 as the default. For example,
   * "port_priority1 32" gives ordinal 32.
   */
  public static final Property portPriority1 = newProperty(0, BPortPriority.DEFAULT, null);
  public static final Property portPriority2 = newProperty(0, BPortPriority.DEFAULT, null);
  /**
   * The timer defaults are a 2 s hello, a 15 s forward delay and a 20 s maximum age. The file
   * gives whole seconds, so "hello_time 3" reads back as 3 from getSeconds().
   */
  public static final Property helloTime = newProperty(0, BRelTime.makeSeconds(2), null);
  public static final Property forwardDelayTime = newProperty(0, BRelTime.makeSeconds(15), null);
  public static final Property maxAgingTime = newProperty(0, BRelTime.makeSeconds(20), null);

  public boolean getIsDaisyChainEnabled() { return getBoolean(isDaisyChainEnabled); }
  public void setIsDaisyChainEnabled(boolean v) { setBoolean(isDaisyChainEnabled, v, null); }
  public boolean getIsStpSupported() { return getBoolean(isStpSupported); }
  public boolean getIsStpEnabled() { return getBoolean(isStpEnabled); }
  public void setIsStpEnabled(boolean v) { setBoolean(isStpEnabled, v, null); }
  public BBridgePriority getBridgePriority() { return (BBridgePriority)get(bridgePriority); }
  public void setBridgePriority(BBridgePriority v) { set(bridgePriority, v, null); }
  public BPortPriority getPortPriority1() { return (BPortPriority)get(portPriority1); }
  public void setPortPriority1(BPortPriority v) { set(portPriority1, v, null); }
  public BPortPriority getPortPriority2() { return (BPortPriority)get(portPriority2); }
  public void setPortPriority2(BPortPriority v) { set(portPriority2, v, null); }
  public BRelTime getHelloTime() { return (BRelTime)get(helloTime); }
  public void setHelloTime(BRelTime v) { set(helloTime, v, null); }
  public BRelTime getForwardDelayTime() { return (BRelTime)get(forwardDelayTime); }
  public void setForwardDelayTime(BRelTime v) { set(forwardDelayTime, v, null); }
  public BRelTime getMaxAgingTime() { return (BRelTime)get(maxAgingTime); }
  public void setMaxAgingTime(BRelTime v) { set(maxAgingTime, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDaisyChainSettings.class);
}
