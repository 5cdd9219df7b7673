/*
 * Builds the fixed 14-byte search request frame. It is a 6-byte header and a single HPAI naming
 * the IPv4 address and control port that replies should reach.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Search request object.
 */
public class LinkLayerSearchRequest
  implements EibnetConst, LinkLayerRequest
{
  /**
   * The fixed frame size relies on a 4-byte IPv4 address.
   */
  public LinkLayerSearchRequest(InetAddress addr, int cep)
  {
    this.address = addr;
    this.cep = cep;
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
      dos.write(0x02); // search request code
      dos.write(0x01);

      // total frame size
      dos.write(0x00);
      // 14 bytes = 6 header + 8 HPAI, as also returned by length().
      dos.write(0x0e);

      // HPAI structure length 8, then the same IPv4/UDP code the other request frames use.
      dos.write(0x08);
      dos.write(0x01);
      dos.write(address.getAddress()); // ip address
      // Big-endian port: 3671 yields 0x0E, 0x57.
      dos.write(cep >>> 8);
      dos.write(cep & 0xff);
    } catch(IOException e)
    {
      e.printStackTrace();

      throw e;
    }

    return baos.toByteArray();
  }

  public int length()
    { return 0x0e; }

  // payload
  InetAddress address;
  int cep;
}
