// Stand-in for the host framework: the station service that holds the batch jobs run, one child each.
package javax.baja.batchJob;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBatchJobService extends BAbstractService
{
  /** Removes the job that started at that time. */
  public void disposeJob(BAbsTime startTime)
  {
    for (BComponent c : getChildComponents())
    {
      Property p = c.getProperty("startTime");
      if (p != null && startTime.equals(c.get(p))) remove(c.getName());
    }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJobService.class);
}
