// Stand-in for the host framework: the standard serial baud rates.
package javax.baja.serial;

public final class BSerialBaudRate extends BBaudRate
{
  public static final BSerialBaudRate baud9600 = new BSerialBaudRate(5);

  private BSerialBaudRate(int ordinal) { super(ordinal); }
}
