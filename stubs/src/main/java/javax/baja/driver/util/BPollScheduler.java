// Stand-in for the host framework: polls the subscribed pollables at the rate of their frequency
// (fastRate, normalRate, slowRate), on its own thread while it runs; none under a network whose licence check failed.
package javax.baja.driver.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;

/**
 * Subscribing records a last-poll time of 0; while the component runs, a thread wakes every 100 ms
 * and polls each pollable whose rate has passed since that time, stamping the time before the call
 * and printing any failure.
 */
public abstract class BPollScheduler extends BComponent
{
  public static final Property fastRate = newProperty(0, BRelTime.makeSeconds(1), null);
  public static final Property normalRate = newProperty(0, BRelTime.makeSeconds(5), null);
  public static final Property slowRate = newProperty(0, BRelTime.makeSeconds(30), null);

  public void subscribe(BIPollable p) { polled.putIfAbsent(p, 0L); }
  public void unsubscribe(BIPollable p) { polled.remove(p); }
  public boolean isSubscribed(BIPollable p) { return polled.containsKey(p); }

  /** Polls one pollable. */
  protected abstract void doPoll(BIPollable p) throws Exception;

  public void started() throws Exception
  {
    super.started();
    thread = new Thread(this::loop, getName() == null ? "PollScheduler" : getName());
    thread.setDaemon(true);
    thread.start();
  }

  public void stopped() throws Exception
  {
    if (thread != null) thread.interrupt();
    thread = null;
    super.stopped();
  }

  private void loop()
  {
    while (isRunning() && !Thread.currentThread().isInterrupted())
    {
      if (javax.baja.driver.BDeviceNetwork.licenceFaultOf(this) == null)
        for (Map.Entry<BIPollable, Long> e : polled.entrySet())
        {
          Property rate = e.getKey().getPollFrequency() == BPollFrequency.fast ? fastRate
            : e.getKey().getPollFrequency() == BPollFrequency.slow ? slowRate : normalRate;
          if (Clock.ticks() - e.getValue() < ((BRelTime)get(rate)).getMillis()) continue;
          e.setValue(Clock.ticks());
          try { doPoll(e.getKey()); }
          catch (Exception x) { x.printStackTrace(); }
        }
      try { Thread.sleep(100); }
      catch (InterruptedException x) { return; }
    }
  }

  private final Map<BIPollable, Long> polled = new ConcurrentHashMap<>();
  private Thread thread;
}
