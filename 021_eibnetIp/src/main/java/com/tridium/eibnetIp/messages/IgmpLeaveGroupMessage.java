package com.tridium.eibnetIp.messages;

/**
 * IGMPv2 leave group (type 0x17) for 224.0.23.12, sent to all routers (224.0.0.2).
 */
public class IgmpLeaveGroupMessage extends IgmpMessage
{
  public IgmpLeaveGroupMessage(byte[] mac, byte[] ip)
  {
    super(mac, ip, 0x17, new byte[] { (byte)224, 0, 0, 2 });
  }
}
