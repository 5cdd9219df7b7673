/*
 * Builds the fixed 16-byte frame that closes a tunnel channel. The layout is a 6-byte header, then
 * the channel id and a zero byte, then an HPAI with the local IPv4 address and port.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Tunneling disconnect request object.
 *
 */
public class LinkLayerDisconnectRequest
  implements EibnetConst, LinkLayerRequest
{
  /**
   * A null address is accepted here but rejected later by toBytes.
   */
  public LinkLayerDisconnectRequest(InetAddress addr, int port, int channel)
  {
    this.address = addr;
    this.port = port;
    this.channelId = channel;
  }

  /**
   * returns an ip knx frame
   */
  public byte[] toBytes()
    throws IOException
  {
    if (address == null)
    {
      throw new IOException("endpoint address is null");
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try
    {
      dos.write(0x06); // header size
      dos.write(0x10); // version
      dos.write(0x02); // request / response code
      dos.write(0x09);

      // total frame size
      dos.write(0x00);
      // 16 = 6 header + 2 channel bytes + 8 HPAI; length() returns the same 0x10.
      dos.write(0x10);

      // Only the low 8 bits of channelId are written.
      dos.write(channelId);
      dos.write(0x00);

      // HPAI information
      dos.write(0x08); // length
      dos.write(0x01); // ipv4 udp
      dos.write(address.getAddress()); // ipv4 udp address
      // Big-endian port: 3671 is sent as 0x0E, 0x57.
      dos.write(port >>> 8);
      dos.write(port & 0xff);
    } catch(IOException e)
    {
      e.printStackTrace();
      throw e;
    }

    return baos.toByteArray();
  }

  public int length()
    { return 0x10; }

  // payload
  InetAddress address;
  int port, channelId;
}
