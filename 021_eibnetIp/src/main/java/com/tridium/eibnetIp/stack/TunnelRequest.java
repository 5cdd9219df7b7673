/*
 * Wraps an LDataReq's cEMI bytes in a tunneling request frame. The frame is a 6-byte header and a
 * 4-byte connection header with channel and sequence, followed by the cEMI payload.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;
import com.tridium.eibnetIp.messages.LDataReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Tunneling request frame carrying a cEMI message.
 */
public class TunnelRequest 
  implements EibnetConst
{
  public TunnelRequest(int channelId, int sequence, LDataReq req)
  {
    this.channel = channelId;
    this.sequence = sequence;
    this.req = req;
  }
  
  public byte[] toBytes()
    throws IOException
  {
    if (channel > 0xff || channel < 0)
      throw new IOException("channel id out of range");
    
    // Both values are written as single bytes, so anything outside 0..255 is rejected before the
    // cEMI is built.
    if (sequence > 0xff || sequence < 0)
      throw new IOException("sequence out of range");
    
    // Serialized first because the total frame size depends on its length.
    byte [] cemi = req.toBytes();
    
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    
    baos.write(0x06); // header size
    baos.write(0x10); // version
    baos.write(0x04); // tunneling request code
    baos.write(0x20);

    // total frame size
    int len = 10 + cemi.length;
    // Big-endian size: an 11-byte cEMI gives len 21, written as 0x00, 0x15.
    baos.write((len & 0xff00) >> 8);
    baos.write(len & 0xff);
    
    // Connection Header
    baos.write(0x04);
    baos.write(channel); // comm channel id
    baos.write(sequence);
    baos.write(0x00);
    
    baos.write(cemi);
    
    // length() reports 0 until toBytes has run at least once.
    length = baos.size();
    
    return baos.toByteArray();  
  }
  
  public int length()
    { return length; }

  public String toString()
  {
    return "TunnelRequest: channel=" + channel + ", sequence=" + sequence;
  }

  int channel, sequence, length;
  LDataReq req;
}
