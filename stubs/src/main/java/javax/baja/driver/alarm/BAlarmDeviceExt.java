// Stand-in for the host framework: the alarm extension of a device: routes alarms to it and acks alarms from it.
package javax.baja.driver.alarm;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.driver.BDeviceExt;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAlarmDeviceExt extends BDeviceExt
{
  public static final Action ackAlarm = newAction(0, new BAlarmRecord(), null);
  public static final Action routeAlarm = newAction(0, new BAlarmRecord(), null);

  public BBoolean ackAlarm(BAlarmRecord record) { return (BBoolean)invoke(ackAlarm, record, null); }
  public void routeAlarm(BAlarmRecord record) { invoke(routeAlarm, record, null); }

  public abstract BBoolean doAckAlarm(BAlarmRecord record) throws Exception;
  public abstract void doRouteAlarm(BAlarmRecord record) throws Exception;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmDeviceExt.class);

  public static final javax.baja.sys.Property lastReceivedTime = newProperty(javax.baja.sys.Flags.READONLY, javax.baja.sys.BAbsTime.NULL, null);
  public javax.baja.sys.BAbsTime getLastReceivedTime() { return (javax.baja.sys.BAbsTime)get(lastReceivedTime); }
  public void setLastReceivedTime(javax.baja.sys.BAbsTime v) { set(lastReceivedTime, v); }
}
