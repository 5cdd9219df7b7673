// Stand-in for the host framework: the parity of a serial character.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public final class BSerialParity extends BFrozenEnum
{
  public static final BSerialParity none = new BSerialParity(0);

  private BSerialParity(int ordinal) { super(ordinal); }
}
