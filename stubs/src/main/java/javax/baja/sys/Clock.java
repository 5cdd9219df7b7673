// Stand-in for the host framework: the station's clock.
package javax.baja.sys;

public final class Clock
{
  public static long millis() { return System.currentTimeMillis(); }
  public static long ticks() { return System.nanoTime() / 1_000_000L; }

  private Clock() {}

  // Added for the platform module: periodic actions.
  public interface Ticket { void cancel(); }

  /** Invokes the action on the component every period until the ticket is cancelled. */
  public static Ticket schedulePeriodically(BComponent c, BRelTime period, Action action, BValue arg)
  {
    java.util.concurrent.ScheduledFuture<?> f = TIMER.scheduleAtFixedRate(() -> {
      try { c.invoke(action, arg, null); } catch (RuntimeException e) { Sys.log.warning(action.getName() + " failed: " + e); }
    }, period.getMillis(), period.getMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    return () -> f.cancel(false);
  }

  private static final java.util.concurrent.ScheduledExecutorService TIMER =
    java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "Clock"); t.setDaemon(true); return t; });

  public static BAbsTime time() { return BAbsTime.now(); }

  /** Invokes the action on the component once, after the delay, unless the ticket is cancelled first (an async
   *  action is posted). */
  public static Ticket schedule(BComponent c, BRelTime delay, Action action, BValue arg)
  {
    java.util.concurrent.ScheduledFuture<?> f = TIMER.schedule(() -> {
      try { c.invoke(action, arg, null); } catch (RuntimeException e) { Sys.log.warning(action.getName() + " failed: " + e); }
    }, delay.getMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    return () -> f.cancel(false);
  }

  /** A ticket that is already done: cancelling it does nothing. */
  public static final Ticket expiredTicket = () -> {};

  /** Invokes the action on the component first at the given time, then every period until the ticket is cancelled. */
  public static Ticket schedulePeriodically(BComponent c, BAbsTime first, BRelTime period, Action action, BValue arg)
  {
    java.util.concurrent.ScheduledFuture<?> f = TIMER.scheduleAtFixedRate(() -> {
      try { c.invoke(action, arg, null); } catch (RuntimeException e) { Sys.log.warning(action.getName() + " failed: " + e); }
    }, Math.max(0, first.getMillis() - millis()), period.getMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    return () -> f.cancel(false);
  }
}
