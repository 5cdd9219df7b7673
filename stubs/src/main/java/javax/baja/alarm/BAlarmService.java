// Stand-in for the host framework: the station's alarm service (its alarm classes and recipients are children).
package javax.baja.alarm;

import com.tridium.alarm.BStationRecipient;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.driver.alarm.BAlarmDeviceExt;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BAbstractService;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

public class BAlarmService extends BAbstractService
{
  public static final Property coalesceAlarms = newProperty(0, false, null);
  public boolean getCoalesceAlarms() { return getBoolean(coalesceAlarms); }

  public static final Action routeAlarm = newAction(0, new BAlarmRecord(BUuid.DEFAULT), null);
  public static final Action ackAlarm = newAction(0, new BAlarmRecord(), null);

  public void routeAlarm(BAlarmRecord r) { invoke(routeAlarm, r, null); }
  public void ackAlarm(BAlarmRecord r) { invoke(ackAlarm, r, null); }

  /**
   * Takes an alarm into the station's alarm database, stamped with the time it was taken (its
   * lastUpdate, and its timestamp when it has none); one without a uuid gets a new one. A new
   * alarm, or a change of its source or ack state, goes on to the recipients of its class (the
   * station recipients under the service and its alarm class folders).
   */
  public void doRouteAlarm(BAlarmRecord r)
  {
    BAbsTime now = BAbsTime.now();
    if (r.getTimestamp().isNull()) r.setTimestamp(now);
    r.setLastUpdate(now);
    if (r.getUuid().equals(BUuid.DEFAULT)) r.setUuid(BUuid.make());
    BAlarmRecord old;
    synchronized (this) { old = alarms.put(r.getUuid().toString(), r); }
    if (old != null && old.getSourceState() == r.getSourceState() && old.getAckState() == r.getAckState()) return;
    toRecipients(r);
  }

  private void toRecipients(BAlarmRecord r)
  {
    for (BStationRecipient recipient : recipients(this, new ArrayList<>()))
      if (Arrays.asList(recipient.getSubscribedAlarmClasses()).contains(r.getAlarmClass()) && recipient.accept(r))
        recipient.routeAlarm(r);
  }

  /**
   * Acknowledges the alarm of the record's uuid. An ack that a remote station confirms (the record
   * is ack pending) acks it; a user's ack goes to the alarm extension of a device that is (or holds) the
   * alarm's source (the alarm stays ack pending until the device confirms), else acks it and the
   * acked alarm goes on to the recipients of its class.
   */
  public void doAckAlarm(BAlarmRecord r)
  {
    BAlarmRecord a;
    synchronized (this) { a = alarms.get(r.getUuid().toString()); }
    if (a == null) return;
    BOrdList src = a.getSource();
    BObject source = null;
    if (r.getAckState() != BAckState.ackPending && src.size() > 0)
      try { source = src.get(src.size() - 1).get(); } catch (RuntimeException e) { source = null; }
    while (source instanceof BComponent && !(source instanceof BAlarmDeviceExt)) source = ((BComponent)source).getParent();
    if (source instanceof BAlarmDeviceExt)
    {
      a.setAckState(BAckState.ackPending);
      a.setUser(r.getUser());
      ((BAlarmDeviceExt)source).ackAlarm((BAlarmRecord)a.newCopy());
      return;
    }
    a.setAckState(BAckState.acked);
    a.setAckTime(BAbsTime.now());
    a.setUser(r.getUser());
    toRecipients(a);
  }

  private static List<BStationRecipient> recipients(BComponent c, List<BStationRecipient> l)
  {
    for (BComponent k : c.getChildComponents())
      if (k instanceof BStationRecipient) l.add((BStationRecipient)k);
      else if (k instanceof BAlarmClassFolder) recipients(k, l);
    return l;
  }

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
    // an unknown name gives the default class, when the service holds one
    if (get("defaultAlarmClass") instanceof BAlarmClass) return (BAlarmClass)get("defaultAlarmClass");
    throw new IllegalArgumentException("No alarm class " + name);
  }
}
