// Stand-in for the host framework: the transport side of a cloud connector, held by a BCloudConnector.
package com.tridium.cloud.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.BComponent;

public abstract class BConnectorImpl extends BComponent
{
  protected abstract void doConnect() throws Exception;
  protected abstract void doDisconnect() throws Exception;
  protected abstract void registerDevice() throws Exception;
  public abstract void sendMessage(byte[] payload, Map<String, String> msgProperties, CompletableFuture<String> future);

  public BCloudConnector getCloudConnector() { return (BCloudConnector)getParent(); }
  public List<MessageCallback> getMessageCallbacks() { return callbacks; }

  private final List<MessageCallback> callbacks = new CopyOnWriteArrayList<>();
}
