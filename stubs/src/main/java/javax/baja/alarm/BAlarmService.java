// Stand-in for the host framework: the station's alarm service (its alarm classes and recipients are children).
package javax.baja.alarm;

import javax.baja.sys.BAbstractService;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmService extends BAbstractService
{
  public static final Property coalesceAlarms = newProperty(0, false, null);
  public boolean getCoalesceAlarms() { return getBoolean(coalesceAlarms); }

  /** Takes an alarm into the station's alarm database. */
  public synchronized void routeAlarm(BAlarmRecord r) { alarms.put(r.getUuid().toString(), r); }
  /** Marks the alarm of the record's uuid acknowledged. */
  public synchronized void ackAlarm(BAlarmRecord r) { BAlarmRecord a = alarms.get(r.getUuid().toString()); if (a != null) a.setAckState(BAckState.acked); }
  /** Replaces the alarm of the record's uuid. */
  public synchronized void updateAlarm(BAlarmRecord r) { if (alarms.containsKey(r.getUuid().toString())) alarms.put(r.getUuid().toString(), r); }
  public synchronized BAlarmRecord[] getAlarms() { return alarms.values().toArray(new BAlarmRecord[0]); }
  private final java.util.Map<String, BAlarmRecord> alarms = new java.util.LinkedHashMap<>();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmService.class);

  public BAlarmDatabase getAlarmDb() { return new BAlarmDatabase(this); }
  public BAlarmClass lookupAlarmClass(String name)
  {
    javax.baja.sys.BValue c = get(name);
    if (c instanceof BAlarmClass) return (BAlarmClass)c;
    throw new IllegalArgumentException("No alarm class " + name);
  }
}
