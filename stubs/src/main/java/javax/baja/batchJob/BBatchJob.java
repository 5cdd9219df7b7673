// Stand-in for the host framework: a job submitted to the batch job service; the service runs it on its own thread.
package javax.baja.batchJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBatchJob extends BComponent
{
  /** Does the job's work; the service calls it once the job is its child. */
  public void run(BBatchJobService svc) throws Exception {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBatchJob.class);
}
