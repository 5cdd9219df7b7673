// Stand-in for the host framework: the stop bits of a serial character.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialStopBits extends BFrozenEnum
{
  public static final BSerialStopBits stopBit1 = new BSerialStopBits(0);

  private BSerialStopBits(int ordinal) { super(ordinal); }
}
