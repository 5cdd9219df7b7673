/*
 * Declares what every message client provides. onConnect takes a connection string and
 * onDisconnect closes. sendMessage takes a body, string properties and a future the client must
 * complete or fail. getConnectionState reports the current state.
 */
package com.tridium.cloud.client.iothub;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The client that carries an IoT Hub connector's messages to and from the hub.
 */
public abstract class BMessageClient
  extends BComponent
{
  public abstract void onConnect(String connString) throws Exception;

  public abstract void onDisconnect() throws Exception;

  public abstract void sendMessage(byte[] message, Map<String, String> msgProperties, CompletableFuture<String> future);

  public abstract MessageClientConnectionState getConnectionState();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMessageClient.class);
}
