package com.tridium.cloud.client.iothub;

/**
 * The state of a message client's connection to the hub.
 */
public enum MessageClientConnectionState
{
  CONNECTED, DISCONNECTED_RETRYING, DISCONNECTED
}
