// Stand-in for the host framework: runs the runnables of a queue one after another on one thread.
package javax.baja.util;

public class Worker implements Runnable
{
  public Worker(CoalesceQueue queue) { this.queue = queue; }

  public CoalesceQueue getQueue() { return queue; }

  public void run()
  {
    while (!stopped)
    {
      try
      {
        Object item = queue.dequeue(500);
        if (item instanceof Runnable) ((Runnable)item).run();
      }
      catch (InterruptedException e) { return; }
      catch (RuntimeException e) { e.printStackTrace(); }
    }
  }

  public void stop() { stopped = true; }

  private final CoalesceQueue queue;
  private volatile boolean stopped;
}
