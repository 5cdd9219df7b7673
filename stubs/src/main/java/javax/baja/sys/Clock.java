// Stand-in for the host framework: the station's clock.
package javax.baja.sys;

public final class Clock
{
  public static long millis() { return System.currentTimeMillis(); }
  public static long ticks() { return System.nanoTime() / 1_000_000L; }

  private Clock() {}
}
