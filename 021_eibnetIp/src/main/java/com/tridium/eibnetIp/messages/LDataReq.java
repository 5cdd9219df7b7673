package com.tridium.eibnetIp.messages;

import com.tridium.eibnetIp.datatypes.BGroupAddress;

/**
 * cEMI L_Data.req (message code 0x11): a telegram sent to the bus.
 */
public class LDataReq extends CEmiMessage
{
  public LDataReq(byte[] bytes)
  {
    this.bytes = bytes;
    telegramType = 0x11;
  }

  /** Group read. */
  public LDataReq(BGroupAddress destination)
  {
    super(destination);
    telegramType = 0x11;
  }

  /** Group write of the data bytes. */
  public LDataReq(BGroupAddress destination, byte[] data, boolean optimized)
  {
    super(destination, data, optimized);
    telegramType = 0x11;
  }
}
