package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeCallback;
import com.microsoft.azure.sdk.iot.device.IotHubConnectionStatusChangeReason;
import com.microsoft.azure.sdk.iot.device.transport.IotHubConnectionStatus;

/**
 * Hands the device client's connection status changes to the message client and keeps the last one.
 */
class ConnectionManager
  implements IotHubConnectionStatusChangeCallback
{
  ConnectionManager(BIotHubMessageClient client) { this.client = client; }

  @Override
  public void execute(IotHubConnectionStatus status, IotHubConnectionStatusChangeReason reason, Throwable cause, Object callbackContext)
  {
    this.status = status;
    switch (status)
    {
      case CONNECTED: client.connectionSuccess(callbackContext); break;
      case DISCONNECTED_RETRYING: client.connectionDroppedRetrying(callbackContext, reason); break;
      default: client.connectionDropped(callbackContext, reason); break;
    }
  }

  /** The last status reported; the client is opened before this is registered, so none reported means connected. */
  IotHubConnectionStatus getStatus() { return status; }

  private final BIotHubMessageClient client;
  private volatile IotHubConnectionStatus status = IotHubConnectionStatus.CONNECTED;
}
