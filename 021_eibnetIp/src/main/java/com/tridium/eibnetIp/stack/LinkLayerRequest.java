package com.tridium.eibnetIp.stack;

import java.io.IOException;

/**
 * A KNXnet/IP core request frame.
 */
public interface LinkLayerRequest
{
  byte[] toBytes() throws IOException;
  int length();
}
