// Stand-in for the host framework: a history extension that records at most once an interval.
package javax.baja.history.ext;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BIntervalHistoryExt extends BHistoryExt
{
  public static final Property interval = newProperty(0, BRelTime.makeMinutes(15), null);

  protected boolean isDue()
  {
    BAbsTime last = getLastRecord();
    return last.isNull() || !BAbsTime.now().isBefore(last.add((BRelTime)get(interval)));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIntervalHistoryExt.class);
}
