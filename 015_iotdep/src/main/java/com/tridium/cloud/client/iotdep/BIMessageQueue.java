package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.Message;
import com.tridium.cloud.client.NiagaraMessageType;

import java.util.concurrent.CompletableFuture;

import javax.baja.sys.BInterface;

/**
 * A queue of messages waiting to go to the hub. A pulled message stays pending until it is
 * dequeued (sent or failed) or handed back for a retry.
 */
public interface BIMessageQueue
  extends BInterface
{
  boolean isEmpty();

  boolean isFull();

  /** Drops the waiting messages of a type; their futures fail. */
  void remove(NiagaraMessageType type);

  void enqueueMessage(DeviceClientMessage message, CompletableFuture<String> future);

  /** This queue's share in the sending order. */
  int getWeight();

  /** The next waiting message, now pending, or null. */
  Message pullMessage();

  /** Puts a pending message back at the head of the queue. */
  void retryMessage(String id);

  /** Ends a pending message: its future completes with the id, or fails with the error. */
  void dequeueMessage(String id, Exception error);
}
