// Stand-in for the host framework: a component that owns a worker thread, started and stopped with it.
package javax.baja.util;

import javax.baja.sys.BComponent;

public abstract class BWorker extends BComponent
{
  public abstract Worker getWorker();

  protected String getWorkerThreadName() { return getName(); }

  public void started() throws Exception
  {
    super.started();
    startWorker();
  }

  public void stopped() throws Exception
  {
    stopWorker();
    super.stopped();
  }

  public void startWorker()
  {
    if (thread != null) return;
    running = getWorker();
    thread = new Thread(running, getWorkerThreadName());
    thread.setDaemon(true);
    thread.start();
  }

  public void stopWorker()
  {
    if (thread == null) return;
    running.stop();
    thread.interrupt();
    thread = null;
  }

  private Worker running;
  private Thread thread;
}
