/*
 * Builds the 10-byte acknowledgement for a received tunneling request. A 6-byte header is followed
 * by a 4-byte connection header carrying channel, sequence and status.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Tunneling acknowledge frame.
 */
public class TunnelAck 
  implements EibnetConst
{
  public TunnelAck(int channelId, int sequence, int errorCode)
  {
    this.channel = channelId;
    this.sequence = sequence;
    this.errorCode = errorCode;
  }
  
  public byte[] toBytes()
    throws IOException
  {
    // Channel and sequence are each sent as one byte, so values outside 0..255 are refused with an
    // IOException.
    if (channel > 0xff || channel < 0)
      throw new IOException("channel id out of range");
    
    if (sequence > 0xff || sequence < 0)
      throw new IOException("sequence out of range");
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    baos.write(0x06); // header size
    baos.write(0x10); // version
    baos.write(0x04); // tunneling ack code
    baos.write(0x21);

    // total frame size
    baos.write(0x00);
    // 10 = 6 header + 4 connection header, the value length() returns.
    baos.write(0x0a);
    
    // Connection Header
    baos.write(0x04);
    baos.write(channel); // comm channel id
    baos.write(sequence);
    baos.write(errorCode);
    
    return baos.toByteArray();  
  }
  
  public int length()
    { return 10; }

  public String toString()
  {
    return "TunnelAck: channel=" + channel + ", sequence=" + sequence;
  }
  
  /**
   * errorCode is written as the status byte of the connection header.
   */
  int channel, sequence, errorCode;
}
