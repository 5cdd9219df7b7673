// Stand-in for the host framework: how far the platform supports daylight saving time.
package com.tridium.platform.timezone;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDstSupportLevel extends BFrozenEnum
{
  public static final BDstSupportLevel none = new BDstSupportLevel(0);
  public static final BDstSupportLevel partial = new BDstSupportLevel(1);
  public static final BDstSupportLevel full = new BDstSupportLevel(2);
  public static final BDstSupportLevel DEFAULT = none;

  private BDstSupportLevel(int o) { super(o); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDstSupportLevel.class);
}
