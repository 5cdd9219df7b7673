// Stand-in for the host framework: the flow control of a serial port, as the bits a port driver is given.
package javax.baja.serial;

import javax.baja.sys.BSimple;

public final class BSerialFlowControlMode extends BSimple
{
  public static final BSerialFlowControlMode none = new BSerialFlowControlMode(0);

  public int getBits() { return bits; }

  public String encodeToString() { return String.valueOf(bits); }
  public BSerialFlowControlMode decodeFromString(String s) { return new BSerialFlowControlMode(Integer.parseInt(s)); }
  public boolean equals(Object o) { return o instanceof BSerialFlowControlMode && ((BSerialFlowControlMode)o).bits == bits; }
  public int hashCode() { return bits; }

  private BSerialFlowControlMode(int bits) { this.bits = bits; }

  private final int bits;
}
