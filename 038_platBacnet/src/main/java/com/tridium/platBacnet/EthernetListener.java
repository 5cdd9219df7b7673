package com.tridium.platBacnet;

/**
 * Receives the frames that a BacnetEthernetAdapter reads.
 */
public interface EthernetListener
{
  void receivePacket(byte[] packet, int bytesReceived) throws Exception;
}
