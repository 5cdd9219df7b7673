package com.tridium.platform.tcpip.link;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BLinkMode is how the host's two ports are linked: a daisy chain (bridged) or isolated.
 */
public final class BLinkMode
  extends BFrozenEnum
{
  public static final BLinkMode daisyChain = new BLinkMode(0);
  public static final BLinkMode isolated = new BLinkMode(1);
  public static final BLinkMode DEFAULT = isolated;

  private BLinkMode(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLinkMode.class);
}
