package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Tunneling connect request object.
 *
 */
public class LinkLayerConnectRequest
  implements EibnetConst, LinkLayerRequest
{
  /**
   * Both HPAIs carry the same address. Only the low 16 bits of cep and dep are written.
   */
  public LinkLayerConnectRequest(InetAddress addr, int cep, int dep)
  {
    this.address = addr;
    this.cep = cep;
    this.dep = dep;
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
      dos.write(0x02); // connect request code
      dos.write(0x05);

      // total frame size
      dos.write(0x00);
      // 0x1a = 26 bytes: 6 header + 8 control HPAI + 8 data HPAI + 4 CRI.
      dos.write(0x1a);

      // control endpoint HPAI
      dos.write(0x08); // structure length
      dos.write(0x01); // ipv4 udp

      // UDP 4 octet ip address + port
      dos.write(address.getAddress()); // ip address
      // The port is written high byte first, e.g. 3671 gives 0x0E, 0x57.
      dos.write(cep >>> 8);
      dos.write(cep & 0xff);

      // data endpoint HPAI
      dos.write(0x08); // length
      dos.write(0x01); // ipv4 udp

      dos.write(address.getAddress()); // ipv4 udp address
      dos.write(dep >>> 8);
      dos.write(dep & 0xff);

      // begin CRI
      dos.write(0x04);
      dos.write(0x04);
      dos.write(0x02);
      dos.write(0x00);
      dos.flush();
    } catch(IOException e)
    {
      e.printStackTrace();
      throw e;
    }

    return baos.toByteArray();
  }

  public int length()
    { return 0x1a; }

  // payload
  InetAddress address;
  int cep, dep;
}
