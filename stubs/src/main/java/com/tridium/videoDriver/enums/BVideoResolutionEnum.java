// Stand-in for the video driver core: a video setting enum.
package com.tridium.videoDriver.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BVideoResolutionEnum extends BFrozenEnum
{
  public static final BVideoResolutionEnum DEFAULT = new BVideoResolutionEnum(0);

  private BVideoResolutionEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoResolutionEnum.class);
}
