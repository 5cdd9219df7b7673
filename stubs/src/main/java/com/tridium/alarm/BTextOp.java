// Stand-in for the host framework: how a text customizer changes a text.
package com.tridium.alarm;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTextOp extends BFrozenEnum
{
  public static final BTextOp none = new BTextOp(0);
  public static final BTextOp prepend = new BTextOp(1);
  public static final BTextOp append = new BTextOp(2);
  public static final BTextOp replace = new BTextOp(3);
  public static final BTextOp DEFAULT = none;

  private BTextOp(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextOp.class);
}
