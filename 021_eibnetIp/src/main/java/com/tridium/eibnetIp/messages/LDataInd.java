package com.tridium.eibnetIp.messages;

/**
 * cEMI L_Data.ind (message code 0x29): a telegram received from the bus.
 */
public class LDataInd extends CEmiMessage
{
  public LDataInd(byte[] bytes)
  {
    this.bytes = bytes;
    telegramType = 0x29;
  }

  /** The decoded data bytes; a single byte holds the optimized 6-bit value. */
  public byte[] getData() { return data; }

  /** 0x00 read, 0x40 response, 0x80 write. */
  public int getAppControlField() { return appControlField; }
}
