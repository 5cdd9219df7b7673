// Stand-in for the host framework: the extension of a point that records its out value to the point's history
// (/<station>/<point>) in the station's history service; it keeps the time of its last record.
package javax.baja.history.ext;

import com.tridium.history.SchemaChangeException;

import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.util.BTypeSpec;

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
    if (!isRunning() || s.isDisabled() || s.isFault() || !isDue()) return;
    set(lastRecord, BAbsTime.now());
    BHistoryService service = (BHistoryService)Sys.findService(BHistoryService.TYPE).orElse(null);
    if (service == null) return;
    BHistoryRecord rec = value instanceof BStatusNumeric ? new BNumericTrendRecord() : value instanceof BStatusBoolean ? new BBooleanTrendRecord()
      : value instanceof BStatusEnum ? new BEnumTrendRecord() : new BStringTrendRecord();
    rec.setTimestamp(getLastRecord());
    rec.set("value", rec instanceof BStringTrendRecord ? BString.make(String.valueOf(value.getValueValue())) : value.getValueValue().newCopy());
    rec.set("status", value.getStatus());
    BHistoryId id = BHistoryId.make("/" + Sys.getStation().getStationName() + "/" + getParent().getName());
    try (HistoryDatabaseConnection conn = service.getDatabase().getDbConnection(null))
    {
      BIHistory history = conn.getHistory(id);
      if (history == null)
      {
        BHistoryConfig config = new BHistoryConfig();
        config.setId(id);
        config.setRecordType(BTypeSpec.make(rec.getType()));
        conn.createHistory(config);
        history = conn.getHistory(id);
      }
      conn.append(history, rec);
    }
    catch (SchemaChangeException e) { Sys.log.warning("history not made: " + id + ": " + e); }
  }

  protected abstract boolean isDue();

  public static final Property enabled = newProperty(0, true, null);
  public boolean getEnabled() { return getBoolean(enabled); }
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }
}
