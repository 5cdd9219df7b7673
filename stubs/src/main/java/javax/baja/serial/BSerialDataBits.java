// Stand-in for the host framework: the data bits of a serial character.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialDataBits extends BFrozenEnum
{
  public static final BSerialDataBits dataBits8 = new BSerialDataBits(3);

  private BSerialDataBits(int ordinal) { super(ordinal); }
}
