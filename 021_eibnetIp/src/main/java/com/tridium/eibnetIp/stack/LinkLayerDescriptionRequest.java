/*
 * Builds the fixed 14-byte description request frame. It is a 6-byte header followed by one HPAI
 * holding the local IPv4 address and port where the reply is expected.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Description request object.
 */
public class LinkLayerDescriptionRequest
  implements EibnetConst, LinkLayerRequest
{
  public LinkLayerDescriptionRequest(InetAddress addr, int port)
  {
    this.localIp = addr;
    this.localPort = port;
  }

  /**
   * returns an ip knx frame
   */
  public byte[] toBytes()
    throws IOException
  {
    // The check runs before any bytes are produced, so a missing address yields an IOException and
    // no partial frame.
    if (localIp == null)
    {
      throw new IOException("endpoint localIp is null");
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);

    try
    {
      dos.write(0x06); // header size
      dos.write(0x10); // version
      dos.write(0x02); // description request code
      dos.write(0x03);

      // total frame size
      dos.write(0x00);
      // 14 bytes = 6 header + 8 HPAI, and length() must report the same value.
      dos.write(0x0e);

      dos.write(0x08); // length
      dos.write(0x01); // ipv4 udp
      dos.write(localIp.getAddress()); // ip localIp
      // High byte first, then low byte. For example, port 3671 becomes 0x0E, 0x57.
      dos.write(localPort >>> 8);
      dos.write(localPort & 0xff);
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
  InetAddress localIp;
  int localPort;
}
