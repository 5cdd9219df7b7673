package com.tridium.edgeIo.comm;

import com.tridium.edgeIo.BEdgeIoNetwork;
import com.tridium.edgeIo.messages.EdgeIoMessage;

/**
 * Takes the frames that EdgeIoReceive reads from the I/O bridge: each one is traced, and shows the
 * network's local device to be alive.
 */
public class EdgeIoListener
{
  public EdgeIoListener(BEdgeIoNetwork net)
  {
    this.net = net;
  }

  public void receiveIncoming(byte[] buf, int len)
  {
    if (len <= 0) return;
    EdgeIoMessage msg = EdgeIoMessage.make(buf, len);
    net.printMsgLog(msg, true);
    net.getLocal().pingOk();
  }

  private final BEdgeIoNetwork net;
}
