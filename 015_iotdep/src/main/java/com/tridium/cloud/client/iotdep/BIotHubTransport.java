/*
 * Frozen enum of the five transports a device client can use. Each value pairs its ordinal with
 * the IoT Hub SDK protocol constant that getProtocol returns. Choosing a value therefore picks the
 * protocol directly; for example, mqtt_ws gives MQTT_WS.
 */
package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The protocol the device client speaks to the IoT Hub.
 */
public final class BIotHubTransport
  extends BFrozenEnum
{
  public static final BIotHubTransport amqps_ws = new BIotHubTransport(0, IotHubClientProtocol.AMQPS_WS);
  public static final BIotHubTransport amqps = new BIotHubTransport(1, IotHubClientProtocol.AMQPS);
  public static final BIotHubTransport mqtt_ws = new BIotHubTransport(2, IotHubClientProtocol.MQTT_WS);
  public static final BIotHubTransport mqtt = new BIotHubTransport(3, IotHubClientProtocol.MQTT);
  public static final BIotHubTransport https = new BIotHubTransport(4, IotHubClientProtocol.HTTPS);

  private BIotHubTransport(int ordinal, IotHubClientProtocol protocol)
  {
    super(ordinal);
    this.protocol = protocol;
  }

  public IotHubClientProtocol getProtocol() { return protocol; }

  /**
   * Set once in the constructor; the constructor is private, so the five static instances are the
   * only values.
   */
  private final IotHubClientProtocol protocol;

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIotHubTransport.class);
}
