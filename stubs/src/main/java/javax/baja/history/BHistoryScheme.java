// Stand-in for the host framework: the "history:" ord scheme over the histories of the station's history service:
// "/device/name" is the history of that id; "^name" and "@name" the history of that name.
package javax.baja.history;

import javax.baja.history.db.HistoryDatabaseConnection;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistoryScheme extends BOrdScheme
{
  public static final BHistoryScheme INSTANCE = new BHistoryScheme();
  private BHistoryScheme() { super("history"); }

  public OrdQuery parse(String body) { return new HistoryQuery(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    HistoryQuery q = (HistoryQuery)query;
    boolean byName = q.getDeviceName().equals("^") || q.getDeviceName().equals("@");
    try (HistoryDatabaseConnection conn = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getDbConnection(null))
    {
      for (BIHistory h : conn.getHistories())
      {
        String id = h.getConfig().getId().encodeToString();
        if (byName ? id.endsWith("/" + q.getHistoryName()) : id.equals("/" + q.getDeviceName() + "/" + q.getHistoryName()))
          return new OrdTarget(base, (BObject)h);
      }
    }
    throw new UnresolvedException(query.toString());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryScheme.class);
}
