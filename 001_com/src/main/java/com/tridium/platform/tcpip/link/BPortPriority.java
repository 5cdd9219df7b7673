/*
 * Maps port priority values and tags to the sixteen frozen constants through the enum range of
 * portPriority0. For example, make(240) returns the constant tagged "portPriority240", and
 * make("portPriority32") returns the one with ordinal 32.
 */
package com.tridium.platform.tcpip.link;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Port priority levels of the spanning tree protocol, in steps of 16; each ordinal is the
 * priority value. The default is portPriority128.
 */
public final class BPortPriority
  extends BFrozenEnum
{
  /**
   * Ordinals run 0, 16, 32 … 240 rather than 0 to 15, so an ordinal is a priority and not an
   * index.
   */
  private BPortPriority(int ordinal) { super(ordinal); }

  public final static BPortPriority portPriority0 = new BPortPriority(0);
  public final static BPortPriority portPriority16 = new BPortPriority(16);
  public final static BPortPriority portPriority32 = new BPortPriority(32);
  public final static BPortPriority portPriority48 = new BPortPriority(48);
  public final static BPortPriority portPriority64 = new BPortPriority(64);
  public final static BPortPriority portPriority80 = new BPortPriority(80);
  public final static BPortPriority portPriority96 = new BPortPriority(96);
  public final static BPortPriority portPriority112 = new BPortPriority(112);
  public final static BPortPriority portPriority128 = new BPortPriority(128);
  public final static BPortPriority portPriority144 = new BPortPriority(144);
  public final static BPortPriority portPriority160 = new BPortPriority(160);
  public final static BPortPriority portPriority176 = new BPortPriority(176);
  public final static BPortPriority portPriority192 = new BPortPriority(192);
  public final static BPortPriority portPriority208 = new BPortPriority(208);
  public final static BPortPriority portPriority224 = new BPortPriority(224);
  public final static BPortPriority portPriority240 = new BPortPriority(240);

  public static BPortPriority make(int ordinal)
  {
    // Looks up an existing constant by priority value through the range. For example, make(128)
    // returns portPriority128, which is also DEFAULT.
    return (BPortPriority)portPriority0.getRange().get(ordinal, false);
  }

  public static BPortPriority make(String tag)
  {
    // Looks up by tag, and the tag is the field name, so make("portPriority16") gives ordinal 16.
    return (BPortPriority)portPriority0.getRange().get(tag);
  }

  /**
   * Declared after the constants, so it refers to an already initialized value.
   */
  public static final BPortPriority DEFAULT = portPriority128;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPortPriority.class);
}
