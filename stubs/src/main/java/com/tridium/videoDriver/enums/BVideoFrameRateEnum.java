// Stand-in for the video driver core: a video setting enum.
package com.tridium.videoDriver.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BVideoFrameRateEnum extends BFrozenEnum
{
  public static final BVideoFrameRateEnum DEFAULT = new BVideoFrameRateEnum(0);

  private BVideoFrameRateEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoFrameRateEnum.class);
}
