// Stand-in for the host framework: the state of a station application on a host.
package javax.baja.platform;

import javax.baja.sys.BFrozenEnum;

public final class BStationStatus extends BFrozenEnum
{
  public static final BStationStatus idle = new BStationStatus(0);
  public static final BStationStatus starting = new BStationStatus(1);
  public static final BStationStatus running = new BStationStatus(2);
  public static final BStationStatus stopping = new BStationStatus(3);
  public static final BStationStatus failed = new BStationStatus(4);
  public static final BStationStatus halted = new BStationStatus(5);

  private BStationStatus(int ordinal) { super(ordinal); }

  /** The status of that name. */
  public static BStationStatus make(String name)
  {
    switch (name) { case "starting": return starting; case "running": return running; case "stopping": return stopping; case "failed": return failed; case "halted": return halted; default: return idle; }
  }
}
