package com.tridium.eibnetIp.messages;

import java.io.ByteArrayOutputStream;

/**
 * A raw Ethernet frame carrying an IGMPv2 message about the KNXnet/IP multicast group
 * 224.0.23.12, sent through a raw Ethernet adapter.
 */
abstract class IgmpMessage
{
  static final byte[] KNX_GROUP = { (byte)224, 0, 23, 12 };

  IgmpMessage(byte[] mac, byte[] ip, int igmpType, byte[] ipDestination)
  {
    if (mac == null || mac.length != 6 || ip == null || ip.length != 4) return;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Ethernet: the multicast MAC of the IP destination, our MAC, type IPv4
    out.write(0x01); out.write(0x00); out.write(0x5e);
    out.write(ipDestination[1] & 0x7f); out.write(ipDestination[2]); out.write(ipDestination[3]);
    out.write(mac, 0, 6);
    out.write(0x08); out.write(0x00);
    // IPv4 header with the router alert option (24 bytes), TTL 1, protocol IGMP
    byte[] ipHdr = { 0x46, 0, 0, 32, 0, 0, 0, 0, 1, 2, 0, 0,
                     ip[0], ip[1], ip[2], ip[3],
                     ipDestination[0], ipDestination[1], ipDestination[2], ipDestination[3],
                     (byte)0x94, 4, 0, 0 };
    int sum = checksum(ipHdr);
    ipHdr[10] = (byte)(sum >> 8); ipHdr[11] = (byte)sum;
    out.write(ipHdr, 0, ipHdr.length);
    // IGMPv2: type, max response time, checksum, group
    byte[] igmp = { (byte)igmpType, 0, 0, 0, KNX_GROUP[0], KNX_GROUP[1], KNX_GROUP[2], KNX_GROUP[3] };
    sum = checksum(igmp);
    igmp[2] = (byte)(sum >> 8); igmp[3] = (byte)sum;
    out.write(igmp, 0, igmp.length);
    bytes = out.toByteArray();
  }

  /** The frame, or null when the MAC or IP address given was not valid. */
  public byte[] getBytes() { return bytes; }

  /** The one's complement of the one's complement sum of the 16-bit words. */
  static int checksum(byte[] b)
  {
    int sum = 0;
    for (int i = 0; i < b.length; i += 2)
      sum += ((b[i] & 0xff) << 8) | (i + 1 < b.length ? b[i + 1] & 0xff : 0);
    while ((sum >> 16) != 0) sum = (sum & 0xffff) + (sum >> 16);
    return ~sum & 0xffff;
  }

  private byte[] bytes;
}
