// Stand-in for the host framework: a connection to the alarm database: scans of its records.
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Context;
import javax.baja.sys.Cursor;

public class AlarmDbConnection implements AutoCloseable
{
  AlarmDbConnection(BAlarmService service) { this.service = service; }

  public Cursor<BAlarmRecord> scan() { return cursor(Arrays.asList(service.getAlarms())); }

  public Cursor<BAlarmRecord> getAlarmsForSource(BOrdList source)
  {
    List<BAlarmRecord> l = new ArrayList<>();
    for (BAlarmRecord r : service.getAlarms()) if (r.getSource().equals(source)) l.add(r);
    return cursor(l);
  }

  /**
   * In this stub, close does nothing, and the cursors' close does nothing either; the records are
   * read from the alarm service's own in-memory map. AutoCloseable's contract, by contrast, is
   * that close releases what the connection holds.
   */
  public void close() {}

  private static Cursor<BAlarmRecord> cursor(List<BAlarmRecord> l)
  {
    Iterator<BAlarmRecord> it = l.iterator();
    return new Cursor<BAlarmRecord>()
    {
      public boolean next() { if (!it.hasNext()) return false; cur = it.next(); return true; }
      public BAlarmRecord get() { return cur; }
      public Context getContext() { return null; }
      public void close() {}
      BAlarmRecord cur;
    };
  }

  private final BAlarmService service;
}
