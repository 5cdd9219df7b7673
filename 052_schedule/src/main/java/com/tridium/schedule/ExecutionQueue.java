/*
 * A pool of daemon worker threads that takes Runnables from a first-in, first-out queue. enqueue
 * skips a request that is already waiting and adds a thread when every thread is busy and the pool
 * is below its maximum. Each worker loops on dequeue and exits when it returns null. The object's
 * monitor guards the queue and the thread counters, and start must run before enqueue will accept
 * work.
 */
package com.tridium.schedule;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

public class ExecutionQueue
{
  public ExecutionQueue(String threadName) { this.threadName = threadName; }
  public ExecutionQueue(String threadName, boolean autostart)
  {
    this.threadName = threadName;
    if (autostart) { start(); }
  }
  /**
   * This constructor does not start the queue; start must be called before enqueue.
   */
  public ExecutionQueue(String threadName, int minThreads, int maxThreads, int maxQueueSize)
  {
    this.threadName = threadName;
    this.minThreads = minThreads;
    this.maxThreads = maxThreads;
    this.maxQueueSize = maxQueueSize;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  public static class QueueFull extends RuntimeException { private static final long serialVersionUID = -5282584014660631844L; }
  /**
   * One spy manager, shared by every queue, is told of each enqueue and dequeue.
   */
  public static ScheduleSpyManager scheduleManager = new ScheduleSpyManager();

  /**
   * Counts threads running a task or just created; dequeue lowers it on entry and raises it again
   * when it hands out work.
   */
  private int busyThreads = 0;
  /**
   * Mirrors the queue's contents for the duplicate check, so it depends on the requests' equals
   * and hashCode.
   */
  private Map map = new Hashtable();
  /**
   * A value of zero means the queue size is unlimited.
   */
  private int maxQueueSize = 0;
  private int maxThreads = 1;
  private int minThreads = 1;
  private LinkedList queue = new LinkedList();
  private boolean running = false;
  private String threadName;
  private int totalThreads = 0;

////////////////////////////////////////////////////////////////
// Crud
////////////////////////////////////////////////////////////////

  public synchronized Runnable dequeue()
  {
    // A call here means the thread has finished its last task or has just started.
    busyThreads--;

    while (queue.isEmpty())
    {
      // An idle thread above the minimum exits; the others wait up to 10 seconds at a time and
      // check again.
      if (totalThreads > minThreads) { return killThread(); }
      if (!running) { return killThread(); }
      try { wait(10000); }
      catch(Exception e) {}
    }
    // After stop, a thread woken with work still queued exits instead of running it.
    if (!running) { return killThread(); }

    Runnable ret = (Runnable)(queue.removeFirst());
    busyThreads++;
    map.remove(ret);
    scheduleManager.dequeueSpy(ret);
    return ret;
  }

  public synchronized void clear()
  {
    queue.clear();
    map.clear();
  }

  public synchronized void enqueue(Runnable request)
    throws QueueFull
  {
    if (!running) { throw new IllegalStateException(); }

    if ((maxQueueSize > 0) && (queue.size() >= maxQueueSize)) { throw new QueueFull(); }
    // a request that is already waiting in the queue is not added again
    if (map.containsKey(request)) { return; }

    map.put(request, request);
    queue.addLast(request);

    // The pool grows only when no thread is free to take the new request.
    if ((busyThreads == totalThreads) && (maxThreads > totalThreads)) { createThread(); }

    scheduleManager.enqueueSpy(request);
    // Wakes one waiting worker to take the request.
    notify();
  }

  public void start()
  {
    running = true;
    // Creates minThreads workers, each counted as busy until its first dequeue.
    for (int i = minThreads; --i >= 0;) { createThread(); }
  }

  public synchronized void stop()
  {
    running = false;
    queue.clear();
    map.clear();
    notifyAll();
  }

////////////////////////////////////////////////////////////////
// Private
////////////////////////////////////////////////////////////////

  private synchronized void createThread()
  {
    totalThreads++;
    busyThreads++;
    // Each worker runs one priority step below its creator, but no lower than the minimum.
    Thread thd = new RunThread(threadName);
    thd.setDaemon(true);
    thd.start();
  }

  private Runnable killThread()
  {
    totalThreads--;
    return null;
  }

////////////////////////////////////////////////////////////////
// RunThread
////////////////////////////////////////////////////////////////

  private class RunThread
    extends Thread
  {
    public RunThread(String name)
    {
      super(name);
      try { setPriority(Math.max(getPriority() - 1, Thread.MIN_PRIORITY)); }
      catch(Exception e) {}
    }

    public void run()
    {
      Runnable r = dequeue();
      while (r != null)
      {
        // A RuntimeException thrown by a task is printed, and the worker moves on to the next
        // request.
        try { r.run(); }
        catch(RuntimeException e) { e.printStackTrace(); }
        r = dequeue();
      }
    }
  }
}
