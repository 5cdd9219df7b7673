// Stand-in for the host framework: a message to or from the EdgeIo I/O bridge, framed as type, payload length, payload.
package com.tridium.edgeIo.messages;

import com.tridium.driver.util.DrByteArrayUtil;

public class EdgeIoMessage
{
  public EdgeIoMessage(BEdgeIoMessageTypeEnum type) { this(type, new byte[0]); }

  EdgeIoMessage(BEdgeIoMessageTypeEnum type, byte[] payload) { this.type = type; this.payload = payload; }

  /** Decodes the frame in the first len bytes; IllegalArgumentException when it is not one. */
  public static EdgeIoMessage make(byte[] buf, int len)
  {
    BEdgeIoMessageTypeEnum t = len < 2 ? null : BEdgeIoMessageTypeEnum.make(buf[0] & 0xff);
    if (t == null || (buf[1] & 0xff) != len - 2) throw new IllegalArgumentException("not an EdgeIo frame: " + DrByteArrayUtil.toString(buf, len));
    byte[] p = new byte[len - 2];
    System.arraycopy(buf, 2, p, 0, p.length);
    return new EdgeIoMessage(t, p);
  }

  public BEdgeIoMessageTypeEnum getMessageType() { return type; }

  public byte[] toByteArray()
  {
    byte[] b = new byte[payload.length + 2];
    b[0] = (byte)type.getOrdinal();
    b[1] = (byte)payload.length;
    System.arraycopy(payload, 0, b, 2, payload.length);
    return b;
  }

  public String toTraceString() { return type.getTag() + " [" + DrByteArrayUtil.toString(payload, payload.length) + "]"; }

  private final BEdgeIoMessageTypeEnum type;
  private final byte[] payload;
}
