// Stand-in for the host framework: an alarm recipient that forwards the alarms of its classes to a remote station.
package com.tridium.alarm;

import com.tridium.nd.BNiagaraNetwork;
import com.tridium.nd.BNiagaraStation;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.driver.alarm.BAlarmDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStationRecipient extends BComponent
{
  public static final Property remoteStation = newProperty(0, "", null);
  /** The alarm classes it takes, separated by ",". */
  public static final Property alarmClasses = newProperty(0, "", null);

  public String getRemoteStation() { return getString(remoteStation); }
  public String[] getSubscribedAlarmClasses() { String s = getString(alarmClasses).trim(); return s.isEmpty() ? new String[0] : s.split("\\s*,\\s*"); }
  /** Escalated alarms of a level go where their class goes. */
  public String[] getSubscribedEscalatedAlarmClasses(int level) { return getSubscribedAlarmClasses(); }
  public boolean accept(BAlarmRecord record) { return true; }

  /** Hands the alarm to the alarm extension of the remote station of this name in the station's network. */
  public void routeAlarm(BAlarmRecord record)
  {
    BNiagaraNetwork net = (BNiagaraNetwork)Sys.findService(BNiagaraNetwork.TYPE).orElse(null);
    BNiagaraStation station = net == null ? null : net.getNiagaraStation(getRemoteStation());
    if (station == null) return;
    for (BAlarmDeviceExt ext : station.getChildren(BAlarmDeviceExt.class)) ext.routeAlarm(record);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStationRecipient.class);
}
