// Stand-in for the host framework: horizontal or vertical.
package javax.baja.ui.enums;

import javax.baja.sys.BFrozenEnum;

public final class BOrientation extends BFrozenEnum
{
  public static final BOrientation horizontal = new BOrientation(0);
  public static final BOrientation vertical = new BOrientation(1);
  private BOrientation(int ordinal) { super(ordinal); }
}
