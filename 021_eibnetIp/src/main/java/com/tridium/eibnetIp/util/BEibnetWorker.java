/*
 * A component that gives the driver its own worker thread, fed by a coalescing queue. getWorker
 * builds the queue and worker on first call, sizing the queue from maxQueueSize, and post adds
 * runnables to that queue. post works only after getWorker has created the queue and while the
 * component is running. Changing maxQueueSize on a running component stops the worker, drops the
 * queue and worker, and builds and starts new ones.
 */
package com.tridium.eibnetIp.util;

import javax.baja.sys.Context;
import javax.baja.sys.NotRunningException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.IFuture;
import javax.baja.util.Worker;

/**
 * This is a component the driver can use as its own private worker thread.
 * 
 */
public class BEibnetWorker extends BWorker
{
	/**
	 * Capacity given to the queue built by getWorker; defaults to 1000.
	 */
	public static final Property maxQueueSize = newProperty(0, 1000, null);
	/**
	 * The max worker queue size.
	 */
	public int getMaxQueueSize() { return getInt(maxQueueSize); }
	public void setMaxQueueSize(int v) { setInt(maxQueueSize, v, null); }


////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

	@Override public Type getType() { return TYPE; }
	  public static final Type TYPE = Sys.loadType(BEibnetWorker.class);

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  CoalesceQueue  queue;
  Worker         worker;
  String         workerName;

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BEibnetWorker() {}

  /**
   * Only sets the property; as the component is not yet running, changed does not rebuild
   * anything.
   */
  public BEibnetWorker(int queueSize)
  {
    setMaxQueueSize(queueSize);
  }

  /**
   * A name set here overrides the "Eib" plus component name default built in getWorkerName.
   */
  public BEibnetWorker(String workerName)
  {
    this.workerName = workerName;
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == maxQueueSize)
    {
      // rebuild the queue and worker with the new size
      if (!isRunning()) return;
      // The worker is stopped before its references are cleared. Entries still in the old queue
      // are not carried over to the new one.
      stopWorker();
      worker = null;
      queue = null;
      // Both fields are null at this point, so this builds a fresh queue with the new size.
      getWorker();
      startWorker();
    }
  }

////////////////////////////////////////////////////////////////
// VIRTUALS
////////////////////////////////////////////////////////////////

  protected String getWorkerThreadName()
  {
    return getWorkerName();
  }

////////////////////////////////////////////////////////////////
// Worker
////////////////////////////////////////////////////////////////

  public IFuture post(Runnable r)
  {
    // The queue stays null until getWorker has run once.
    if (!isRunning() || queue == null) throw new NotRunningException();
    queue.enqueue(r);
    return null;
  }

  public Worker getWorker()
  {
    if (worker == null)
    {
      // The queue and worker are created together, so they are both set or both null.
      queue = new CoalesceQueue(getMaxQueueSize());
      worker = new Worker(queue);
    }
    return worker;
  }

  public void dump()
  {
    synchronized(queue)
    {
      Object[] a = queue.toArray();
      System.out.println("BEibnetWorker dump (" + a.length + " entries):");
      for(int i=0; i<a.length; ++i)
        System.out.println("" + i + ": " +  a[i]);
    }
  }

  private String getWorkerName()
  {
      // The default name is built once and cached, so a later rename of the component does not
      // change it.
      if (workerName == null)
      {
          workerName = "Eib" + getName();
      }

      return workerName;
  }
}
