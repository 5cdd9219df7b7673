package com.tridium.eibnetIp.messages;

/**
 * IGMPv2 membership report (type 0x16) for 224.0.23.12, sent to that group.
 */
public class IgmpMembershipReportMessage extends IgmpMessage
{
  public IgmpMembershipReportMessage(byte[] mac, byte[] ip)
  {
    super(mac, ip, 0x16, KNX_GROUP);
  }
}
