/*
 * An IoT Hub connector implementation that keeps the device connection string as a property, empty
 * by default; a connector with an empty string fails to connect.
 */
package com.tridium.cloud.client.iothub;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * An IoT Hub connector implementation given its device connection string.
 */
public class BIotHubConnectorImpl
  extends BAbstractIotHubConnectorImpl
{
  public static final Property connectionString = newProperty(0, "", null);

  public String getConnectionString() { return getString(connectionString); }
  public void setConnectionString(String v) { setString(connectionString, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIotHubConnectorImpl.class);
}
