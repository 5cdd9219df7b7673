// Stand-in for the host framework: a schedule, known by whether it is in effect at a time and when its output next changes.
package javax.baja.schedule;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractSchedule extends BComponent
{
  public abstract boolean isEffective(BAbsTime t);

  /** The first event after the time, or null if there is none. */
  public abstract BAbsTime nextEvent(BAbsTime after);

  /** The first event from the start (the start itself when inclusive) and before the end, or null. */
  public BAbsTime next(boolean inclusive, BAbsTime start, BAbsTime end)
  {
    BAbsTime t = nextEvent(inclusive ? BAbsTime.make(start.getMillis() - 1) : start);
    return t != null && t.isBefore(end) ? t : null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractSchedule.class);
}
