// Stand-in for the host framework: the message that sets the I/O bridge's driver parameters
// (payload: comm-loss defaults enabled 0/1, comm-loss timeout in seconds as two bytes, debug level).
package com.tridium.edgeIo.messages;

import com.tridium.edgeIo.datatypes.BEdgeIoDriverParams;

public class SetDriverParam extends EdgeIoMessage
{
  public SetDriverParam(BEdgeIoDriverParams p)
  {
    super(BEdgeIoMessageTypeEnum.setDriverParam, new byte[] {
      (byte)(p.getEnableCommLossDefaults() ? 1 : 0),
      (byte)(p.getCommLossTimeout() >> 8), (byte)p.getCommLossTimeout(),
      (byte)p.getDebugLevel() });
  }
}
