// Stand-in for the host framework: a step of a batch job; the records of its runs are its BJobStepDetails children.
package javax.baja.batchJob;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobStep extends BComponent
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobStep.class);
}
