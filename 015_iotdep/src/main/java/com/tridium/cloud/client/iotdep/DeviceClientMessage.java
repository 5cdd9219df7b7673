package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.Message;
import com.tridium.cloud.client.NiagaraMessageType;

/**
 * A device-to-cloud message that knows the kind of message it carries.
 */
public class DeviceClientMessage
  extends Message
{
  public DeviceClientMessage(byte[] body) { super(body); }

  public NiagaraMessageType getNiagaraMessageType() { return niagaraMessageType; }

  public void setNiagaraMessageType(NiagaraMessageType type) { niagaraMessageType = type; }

  private NiagaraMessageType niagaraMessageType;
}
