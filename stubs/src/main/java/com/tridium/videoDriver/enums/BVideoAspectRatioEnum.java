// Stand-in for the video driver core: a video setting enum.
package com.tridium.videoDriver.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BVideoAspectRatioEnum extends BFrozenEnum
{
  public static final BVideoAspectRatioEnum DEFAULT = new BVideoAspectRatioEnum(0);

  private BVideoAspectRatioEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoAspectRatioEnum.class);
}
