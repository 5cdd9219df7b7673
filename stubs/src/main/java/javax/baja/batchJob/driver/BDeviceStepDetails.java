// Stand-in for the host framework: the record of a step's run on one device of the network.
package javax.baja.batchJob.driver;

import javax.baja.batchJob.BJobStepDetails;
import javax.baja.naming.BOrd;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDeviceStepDetails extends BJobStepDetails
{
  /** The ord of the device. */
  public static final Property deviceId = newProperty(0, BOrd.NULL, null);
  public BOrd getDeviceId() { return (BOrd)get(deviceId); }

  public static final Property deviceDisplayName = newProperty(0, "", null);
  public String getDeviceDisplayName() { return getString(deviceDisplayName); }

  /** The stage of the job that holds this run. */
  public BForEachDeviceStage getForEachDeviceStage(BDeviceNetworkJob job)
  {
    for (BForEachDeviceStage s : job.getChildren(BForEachDeviceStage.class))
      if (getParent() == s) return s;
    throw new IllegalStateException("No stage of " + job.getName() + " holds " + getName());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceStepDetails.class);

  /** The messages of the run, a line each. */
  public static final Property messages = newProperty(0, "", null);
  public String getMessages() { return getString(messages); }

  public void message(String text) { setString(messages, getString(messages) + text + "\n", null); }
  public void message(String module, String key) { message(javax.baja.util.Lexicon.make(module).getText(key)); }
  public void message(String module, String key, String[] args) { message(javax.baja.util.Lexicon.make(module).getText(key, (Object[])args)); }

  public void failed(String module, String key) { failed(module, key, null, null); }
  public void failed(String module, String key, String[] args) { failed(module, key, args, null); }
  public void failed(String module, String key, String[] args, Exception cause)
  {
    message(module, key, args == null ? new String[0] : args);
    if (cause != null) message(String.valueOf(cause));
    complete(javax.baja.job.BJobState.failed);
  }
  public void failed(Throwable cause)
  {
    message(cause instanceof javax.baja.sys.LocalizableRuntimeException ? cause.getMessage() : String.valueOf(cause));
    complete(javax.baja.job.BJobState.failed);
  }

  public void success() { complete(javax.baja.job.BJobState.success); }

  /** Ends the run in the state given. */
  public void complete(javax.baja.job.BJobState s)
  {
    set(state, s, null);
    set(endTime, javax.baja.sys.BAbsTime.now(), null);
  }
}
