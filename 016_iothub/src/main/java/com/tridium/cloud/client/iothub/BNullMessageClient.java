/*
 * A message client that does nothing. Connecting and disconnecting are no-ops, and it always
 * reports DISCONNECTED. Every send fails its future at once with an IOException, so a caller
 * waiting on that future gets an answer straight away.
 */
package com.tridium.cloud.client.iothub;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The placeholder message client: it connects to nothing and sends nothing.
 */
public class BNullMessageClient
  extends BMessageClient
{
  @Override
  public void onConnect(String connString) {}

  @Override
  public void onDisconnect() {}

  @Override
  public void sendMessage(byte[] message, Map<String, String> msgProperties, CompletableFuture<String> future)
  {
    future.completeExceptionally(new IOException("No message client"));
  }

  @Override
  public MessageClientConnectionState getConnectionState() { return MessageClientConnectionState.DISCONNECTED; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNullMessageClient.class);
}
