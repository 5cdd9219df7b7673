// Stand-in for the host framework: the local history database, kept in memory: histories by id.
package javax.baja.history.db;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.Context;

public class BHistoryDatabase
{
  public HistoryDatabaseConnection getDbConnection(Context cx) { return new HistoryDatabaseConnection(this); }

  final Map<String, HistoryDatabaseConnection.History> histories = new LinkedHashMap<>();
}
