// Stand-in for the host framework: makes a job step for the provisioning job builder (an agent on the step's type).
package javax.baja.provisioningNiagara.ui;

import javax.baja.batchJob.BBatchJob;
import javax.baja.batchJob.BJobStep;
import javax.baja.sys.BObject;
import javax.baja.sys.BSingleton;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.util.Lexicon;

public abstract class BStationStepFactory extends BSingleton
{
  /** The description shown for the step in the builder. */
  public abstract String getDescription(Context cx);

  /** The step made from the source (null to ask the user), or null when none is made. */
  public abstract BJobStep makeStep(BWidget owner, BBatchJob currentBatchJob, BObject jobTarget, BObject source, Context cx)
    throws Exception;

  protected static final Lexicon LEX = Lexicon.make("provisioningNiagara");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationStepFactory.class);
}
