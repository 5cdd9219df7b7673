// Stand-in for the host framework: a step of a device-network job run once for the whole network, before the per-device steps.
package javax.baja.batchJob.driver;

import javax.baja.batchJob.BJobStep;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNetworkJobStep extends BJobStep
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkJobStep.class);
}
