// Stand-in for the host framework: the "alarm:" ord scheme over the records of the station's alarm service.
package com.tridium.alarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.alarm.BAckState;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.bql.BIRelational;
import javax.baja.collection.BITable;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import com.tridium.collection.BListTable;

public final class BAlarmScheme extends BOrdScheme
{
  public static final BAlarmScheme INSTANCE = new BAlarmScheme();
  private BAlarmScheme() { super("alarm"); }

  /** The table of all records; its relations are all records ("") and "ackPendingAlarms". */
  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BAlarmRecord[] all = ((BAlarmService)Sys.getService(BAlarmService.TYPE)).getAlarms();
    return new OrdTarget(base, new AlarmTable(Arrays.asList(all), base));
  }

  static final class AlarmTable extends BListTable<BAlarmRecord> implements BIRelational
  {
    AlarmTable(List<BAlarmRecord> records, OrdTarget base) { super(records, base); this.records = records; }

    public BITable getRelation(String id, OrdTarget base)
    {
      if (id.isEmpty()) return this;
      if (!id.equals("ackPendingAlarms")) return null;
      List<BAlarmRecord> l = new ArrayList<>();
      for (BAlarmRecord r : records) if (r.getAckState() == BAckState.ackPending) l.add(r);
      return new BListTable<>(l, base);
    }

    private final List<BAlarmRecord> records;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmScheme.class);
}
