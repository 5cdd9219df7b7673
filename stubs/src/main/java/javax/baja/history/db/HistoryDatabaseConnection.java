// Stand-in for the host framework: a connection to the local history database: create, reconfigure, append, read.
package javax.baja.history.db;

import com.tridium.history.SchemaChangeException;
import java.util.ArrayList;
import java.util.List;
import javax.baja.history.*;
import javax.baja.sys.BAbsTime;

public class HistoryDatabaseConnection implements AutoCloseable
{
  HistoryDatabaseConnection(BHistoryDatabase db) { this.db = db; }

  public boolean exists(BHistoryId id) { synchronized (db) { return db.histories.containsKey(id.toString()); } }
  public BIHistory getHistory(BHistoryId id) { synchronized (db) { return db.histories.get(id.toString()); } }

  public BAbsTime getLastTimestamp(BIHistory h)
  {
    List<BHistoryRecord> r = ((History)h).records;
    return r.isEmpty() ? null : r.get(r.size() - 1).getTimestamp();
  }

  public void createHistory(BHistoryConfig cfg) throws SchemaChangeException
  {
    synchronized (db)
    {
      if (db.histories.containsKey(cfg.getId().toString())) throw new SchemaChangeException("History exists: " + cfg.getId());
      db.histories.put(cfg.getId().toString(), new History((BHistoryConfig)cfg.newCopy(true)));
    }
  }

  /** A new record type drops the old records. */
  public void reconfigureHistory(BHistoryConfig cfg)
  {
    History h = (History)getHistory(cfg.getId());
    if (!h.config.getRecordType().equals(cfg.getRecordType())) h.records.clear();
    h.config = (BHistoryConfig)cfg.newCopy(true);
  }

  public void append(BIHistory h, BHistoryRecord rec) { ((History)h).records.add(rec); }

  public List<BHistoryRecord> getRecords(BIHistory h) { return new ArrayList<>(((History)h).records); }

  public void close() {}

  public static class History implements BIHistory
  {
    History(BHistoryConfig c) { config = c; }
    public BHistoryConfig getConfig() { return config; }
    public javax.baja.sys.Type getType() { return BHistoryConfig.TYPE; }
    BHistoryConfig config;
    final List<BHistoryRecord> records = new ArrayList<>();
  }

  private final BHistoryDatabase db;
}
