// Stand-in for the host framework: a history import descriptor of a device: its history id, config overrides, state and status of its executes.
package javax.baja.driver.history;

import javax.baja.driver.BDevice;
import javax.baja.driver.util.BDescriptor;
import javax.baja.driver.util.BDescriptorState;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.status.BStatus;
import javax.baja.sys.*;
import javax.baja.util.IFuture;

public abstract class BHistoryImport extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v); }

  public static final Property historyId = newProperty(0, BHistoryId.NULL, null);
  public BHistoryId getHistoryId() { return (BHistoryId)get(historyId); }
  public void setHistoryId(BHistoryId v) { set(historyId, v); }

  public static final Property configOverrides = newProperty(0, new BComponent(), null);
  public BComponent getConfigOverrides() { return (BComponent)get(configOverrides); }

  public static final Property state = newProperty(Flags.READONLY | Flags.TRANSIENT, BDescriptorState.idle, null);
  public BDescriptorState getState() { return (BDescriptorState)get(state); }
  public void setState(BDescriptorState v) { set(state, v); }

  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  public static final Property lastAttempt = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public void setLastAttempt(BAbsTime v) { set(lastAttempt, v); }
  public static final Property lastSuccess = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property lastFailure = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);
  public String getFaultCause() { return getString(faultCause); }

  public static final Action execute = BDescriptor.execute;
  public void execute() { post(execute, null, null); }
  public abstract void doExecute() throws Exception;

  public IFuture post(Action action, BValue arg, Context cx) { return super.post(action, arg, cx); }

  public void executeInProgress() { setState(BDescriptorState.inProgress); }
  public void executeOk() { setState(BDescriptorState.idle); set(lastSuccess, BAbsTime.now()); setString(faultCause, ""); setStatus(BStatus.ok); }
  public void executeFail(String cause) { setState(BDescriptorState.idle); set(lastFailure, BAbsTime.now()); setString(faultCause, cause == null ? "" : cause); setStatus(BStatus.fault); }
  public void executeFail(Throwable t) { executeFail(t.toString()); }

  public boolean isDisabled() { return !getEnabled(); }
  /** True under a network whose licence check failed. */
  public boolean isFatalFault() { return javax.baja.driver.BDeviceNetwork.licenceFaultOf(this) != null; }
  public boolean isDown()
  {
    for (BComponent c = getParentComponent(); c != null; c = c.getParentComponent())
      if (c instanceof BDevice) return ((BDevice)c).isDown();
    return false;
  }

  /** The config with each override of the same name put in it. */
  public BHistoryConfig makeLocalConfig(BHistoryConfig cfg)
  {
    SlotCursor c = getConfigOverrides().getProperties();
    while (c.next())
      if (cfg.getProperty(c.slot().getName()) != null) cfg.set(c.slot().getName(), c.get().newCopy(true));
    return cfg;
  }

  public void atSteadyState() throws Exception {}

  public void start()
  {
    super.start();
    if (Sys.isStationStarted()) steady();
  }

  public void stationStarted() throws Exception
  {
    super.stationStarted();
    steady();
  }

  private void steady()
  {
    try { atSteadyState(); }
    catch (Exception e) { Sys.log.warning("atSteadyState failed: " + getSlotPath() + ": " + e); }
  }
}
