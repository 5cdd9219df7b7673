// Stand-in for the host framework: a serial baud rate; its ordinal is what a port driver is given.
package javax.baja.serial;

import javax.baja.sys.BFrozenEnum;

public abstract class BBaudRate extends BFrozenEnum
{
  protected BBaudRate(int ordinal) { super(ordinal); }
}
