// Stand-in for the host framework: a job of a device extension that runs on its execute action and keeps the
// outcome of its last run.
package javax.baja.driver.util;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFuture;

public abstract class BDescriptor extends BComponent
{
  /** "idle", "inProgress", "success" or "failed". */
  public static final Property state = newProperty(Flags.READONLY | Flags.TRANSIENT, "idle", null);
  public static final Property lastAttempt = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastFailure = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);
  public static final Action execute = newAction(Flags.ASYNC, null);

  public String getState() { return getString(state); }
  public String getFaultCause() { return getString(faultCause); }
  public void execute() { post(execute, null, null); }

  public IFuture post(Action action, BValue arg, Context cx)
  {
    if (action == execute) return postExecute(action, arg, cx);
    return super.post(action, arg, cx);
  }

  protected IFuture postExecute(Action action, BValue arg, Context cx) { return super.post(action, arg, cx); }

  public abstract void doExecute() throws Exception;

  public void executeInProgress() { setString(state, "inProgress"); set(lastAttempt, BAbsTime.now()); }
  public void executeOk() { setString(state, "success"); set(lastSuccess, BAbsTime.now()); setString(faultCause, ""); }
  public void executeFail(String cause) { setString(state, "failed"); set(lastFailure, BAbsTime.now()); setString(faultCause, cause); }
  public void executeFail(Throwable t) { executeFail(t.getMessage() == null ? t.toString() : t.getMessage()); }

  public BDeviceExt getDeviceExt() { BComponent p = getParentComponent(); return p instanceof BDeviceExt ? (BDeviceExt)p : null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDescriptor.class);

  /** When the descriptor runs. */
  public static final Property executionTime = newProperty(0, new javax.baja.control.trigger.BTimeTrigger(), null);
  public javax.baja.control.trigger.BTimeTrigger getExecutionTime() { return (javax.baja.control.trigger.BTimeTrigger)get(executionTime); }
}
