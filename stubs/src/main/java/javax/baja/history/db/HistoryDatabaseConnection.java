// Stand-in for the host framework: a connection to the local history database: create, reconfigure, append, read, list.
package javax.baja.history.db;

import com.tridium.history.SchemaChangeException;
import java.util.ArrayList;
import java.util.List;
import javax.baja.history.*;
import javax.baja.collection.*;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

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

  /**
   * Closing does nothing in this stub, so the connection still works after close; the real
   * connection releases its database resources when it is closed.
   */
  public void close() {}

  /** The histories of the database. */
  public BIHistory[] getHistories() { synchronized (db) { return db.histories.values().toArray(new BIHistory[0]); } }

  /** A history: its config and records; as a table, a row a record and a column a property of the record type. */
  public static class History extends BObject implements BIHistory, BITable<BHistoryRecord>
  {
    History(BHistoryConfig c) { config = c; }
    public BHistoryConfig getConfig() { return config; }
    BHistoryConfig config;
    final List<BHistoryRecord> records = new ArrayList<>();

    public TableCursor<BHistoryRecord> cursor()
    {
      List<BHistoryRecord> list = new ArrayList<>(records);
      return new AbstractTableCursor<BHistoryRecord>(this)
      {
        int i = -1;
        protected boolean advanceCursor() { return ++i < list.size(); }
        public Row<BHistoryRecord> row()
        {
          BHistoryRecord r = list.get(i);
          return new Row<BHistoryRecord>() {
            public BHistoryRecord rowObject() { return r; }
            public BITable<BHistoryRecord> getTable() { return History.this; }
            public BIObject cell(Column c) { return r.get(c.getName()); } };
        }
      };
    }

    public ColumnList getColumns()
    {
      List<Column> cols = new ArrayList<>();
      for (Property p : config.makeRecord().getPropertiesArray())
        cols.add(new Column() { public String getName() { return p.getName(); } public String getDisplayName(Context cx) { return p.getName(); } });
      return new ColumnList() {
        public int size() { return cols.size(); }
        public Column get(int index) { return cols.get(index); }
        public Column get(String name) { int k = indexOf(name); return k < 0 ? null : cols.get(k); }
        public int indexOf(String name) { for (int k = 0; k < cols.size(); ++k) if (cols.get(k).getName().equals(name)) return k; return -1; }
        public Column[] list() { return cols.toArray(new Column[0]); } };
    }

    public BFacets getTableFacets() { return config.getValueFacets(); }
  }

  private final BHistoryDatabase db;
}
