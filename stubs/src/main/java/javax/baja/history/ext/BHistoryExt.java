// Stand-in for the host framework: the extension of a point that records its out value to a history;
// it keeps the time of its last record.
package javax.baja.history.ext;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public abstract class BHistoryExt extends BComponent
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public static final Property faultCause = newProperty(0, "", null);
  public static final Property lastRecord = newProperty(Flags.READONLY, BAbsTime.NULL, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public String getFaultCause() { return getString(faultCause); }
  public BAbsTime getLastRecord() { return (BAbsTime)get(lastRecord); }

  /** Records the value when the extension is running, not disabled or in fault, and is due. */
  public void record(BStatusValue value)
  {
    BStatus s = getStatus();
    if (isRunning() && !s.isDisabled() && !s.isFault() && isDue()) set(lastRecord, BAbsTime.now());
  }

  protected abstract boolean isDue();

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
}
