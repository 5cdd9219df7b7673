/*
 * Builds the fixed 16-byte frame that asks about the state of a tunnel channel. The channel id is
 * followed by an HPAI carrying the local IPv4 address and port.
 */
package com.tridium.eibnetIp.stack;

import com.tridium.eibnetIp.EibnetConst;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Tunneling connection state request object.
 */
public class LinkLayerConnectionStateRequest
    implements EibnetConst, LinkLayerRequest
{
    /**
     * The address must be non-null when toBytes runs. The fixed sizes assume the 4-byte array of
     * an IPv4 address.
     */
    public LinkLayerConnectionStateRequest(InetAddress addr, int port, int channel)
    {
        this.address = addr;
        this.port = port;
        this.channelId = channel;
    }

    public byte[] toBytes()
        throws IOException
    {
        if (address == null)
        {
            throw new IOException("endpoint localIp is null");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try
        {
            dos.write(0x06); // header size
            dos.write(0x10); // version
            dos.write(0x02); // request / response code
            dos.write(0x07);
            // 16 bytes = 6 header + 2 channel/reserved + 8 HPAI, matching length().
            dos.write(0x00); // total frame size
            dos.write(0x10);

            // DataOutputStream.write(int) keeps only the low 8 bits, so the channel fits in a
            // single byte.
            dos.write(channelId);
            dos.write(0x00);

            // HPAI information
            dos.write(0x08); // length
            dos.write(0x01); // ipv4 udp
            dos.write(address.getAddress()); // ipv4 udp localIp
            // The port is written big-endian: 3671 gives 0x0E then 0x57.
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
    {
        return 0x10;
    }

    // payload
    InetAddress address;
    int port;
    int channelId;
}
