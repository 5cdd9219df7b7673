package com.tridium.eibnetIp.messages;

/**
 * cEMI L_Data.con (message code 0x2e): the confirmation of a sent L_Data.req.
 */
public class LDataCon extends CEmiMessage
{
  public LDataCon(byte[] bytes)
  {
    this.bytes = bytes;
    telegramType = 0x2e;
  }

  public boolean isConfirmError() { return !confirmOk; }
}
