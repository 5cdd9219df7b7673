// Stand-in for the host framework: the kinds of video event a driver reports.
package com.tridium.videoDriver.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BVideoEventTypesEnum extends BFrozenEnum
{
  public static final BVideoEventTypesEnum customEvent = new BVideoEventTypesEnum(0);

  private BVideoEventTypesEnum(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BVideoEventTypesEnum.class);
}
