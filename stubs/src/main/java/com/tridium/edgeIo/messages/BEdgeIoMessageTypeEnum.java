// Stand-in for the host framework: the kinds of message between the EdgeIo driver and its I/O bridge.
package com.tridium.edgeIo.messages;

import javax.baja.sys.BFrozenEnum;

public final class BEdgeIoMessageTypeEnum extends BFrozenEnum
{
  public static final BEdgeIoMessageTypeEnum heartBeat = new BEdgeIoMessageTypeEnum(0);
  public static final BEdgeIoMessageTypeEnum setDriverParam = new BEdgeIoMessageTypeEnum(1);

  /** The member of the ordinal, or null. */
  public static BEdgeIoMessageTypeEnum make(int ordinal)
  {
    return ordinal == 0 ? heartBeat : ordinal == 1 ? setDriverParam : null;
  }

  private BEdgeIoMessageTypeEnum(int ordinal) { super(ordinal); }
}
