// Stand-in for the host framework: the alarm database of the alarm service, opened by connections.
package javax.baja.alarm;

import javax.baja.sys.Context;

public class BAlarmDatabase
{
  BAlarmDatabase(BAlarmService service) { this.service = service; }

  public AlarmDbConnection getDbConnection(Context cx) { return new AlarmDbConnection(service); }

  private final BAlarmService service;
}
