// Stand-in for the host framework: the station's clock.
package javax.baja.sys;

public final class Clock
{
  public static long millis() { return System.currentTimeMillis(); }
  public static long ticks() { return System.nanoTime() / 1_000_000L; }

  private Clock() {}

  /** Invokes the action on the component every period, on a timer thread, until cancelled. */
  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    Ticket t = new Ticket();
    long ms = Math.max(1, period.getMillis());
    TIMER.scheduleAtFixedRate(t.task = new java.util.TimerTask()
    {
      public void run() { try { if (c.isRunning()) c.invoke(action, arg); } catch (RuntimeException e) { Sys.log.warning(action.getName() + ": " + e); } }
    }, ms, ms);
    return t;
  }

  public static final class Ticket
  {
    public void cancel() { task.cancel(); }
    java.util.TimerTask task;
  }

  private static final java.util.Timer TIMER = new java.util.Timer("Clock", true);
}
