/*
 * A bounded queue of device messages, kept as a deque of waiting entries and a map of pending
 * entries keyed by message id. Each entry pairs a message with the future its sender waits on.
 * pullMessage moves the head entry from waiting to pending, failing and skipping any that have
 * expired. retryMessage puts a pending entry back at the head, and dequeueMessage ends it by
 * completing or failing its future. Both collections are guarded by the queue's own monitor, and
 * futures are completed outside it, so their callbacks never run while the lock is held.
 */
package com.tridium.cloud.client.iotdep;

import com.microsoft.azure.sdk.iot.device.Message;
import com.tridium.cloud.client.NiagaraMessageType;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A bounded message queue with a weight in the sending order.
 */
public class BMessageQueue
  extends BComponent
  implements BIMessageQueue
{
  public static final Property maxSize = newProperty(0, 1000, BFacets.make("min", 1));
  public static final Property weight = newProperty(0, 1, BFacets.make("min", 1));

  public int getMaxSize() { return getInt(maxSize); }
  public void setMaxSize(int v) { setInt(maxSize, v, null); }
  @Override
  public int getWeight() { return getInt(weight); }
  public void setWeight(int v) { setInt(weight, v, null); }

  @Override
  public synchronized boolean isEmpty() { return waiting.isEmpty(); }

  @Override
  public synchronized boolean isFull() { return waiting.size() + pending.size() >= getMaxSize(); }

  @Override
  public void remove(NiagaraMessageType type)
  {
    Deque<Entry> removed = new ArrayDeque<>();
    synchronized (this)
    {
      for (Iterator<Entry> it = waiting.iterator(); it.hasNext(); )
      {
        Entry e = it.next();
        // Only waiting entries are removed; pending ones stay until they are retried or dequeued.
        if (e.message.getNiagaraMessageType() == type) { it.remove(); removed.add(e); }
      }
    }
    for (Entry e : removed) e.future.completeExceptionally(new IOException("Message removed from queue: " + type));
  }

  @Override
  public synchronized void enqueueMessage(DeviceClientMessage message, CompletableFuture<String> future)
  {
    waiting.addLast(new Entry(message, future));
  }

  @Override
  public Message pullMessage()
  {
    while (true)
    {
      Entry e;
      synchronized (this)
      {
        e = waiting.pollFirst();
        if (e == null) return null;
        if (!e.message.isExpired())
        {
          pending.put(e.message.getMessageId(), e);
          return e.message;
        }
      }
      // The expired entry is already off the deque; its future fails and the loop goes on, so one
      // call can fail several expired entries before it returns a live message or null.
      e.future.completeExceptionally(new IOException("Message expired: " + e.message.getMessageId()));
    }
  }

  @Override
  public synchronized void retryMessage(String id)
  {
    Entry e = pending.remove(id);
    // An id that is not pending, because it was never pulled or was already ended, is ignored.
    if (e != null) waiting.addFirst(e);
  }

  @Override
  public void dequeueMessage(String id, Exception error)
  {
    Entry e;
    synchronized (this) { e = pending.remove(id); }
    // An id that is not pending is ignored, so dequeuing the same id a second time does nothing.
    if (e == null) return;
    if (error == null) e.future.complete(id);
    else e.future.completeExceptionally(error);
  }

  private static final class Entry
  {
    Entry(DeviceClientMessage message, CompletableFuture<String> future) { this.message = message; this.future = future; }
    final DeviceClientMessage message;
    final CompletableFuture<String> future;
  }

  private final Deque<Entry> waiting = new ArrayDeque<>();
  /**
   * An entry is taken out of this map when its id is retried or dequeued.
   */
  private final Map<String, Entry> pending = new HashMap<>();

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMessageQueue.class);
}
