// Stand-in for the host framework: the point channel of a fox connection. discover sends a bql ord to the remote
// station, which resolves it against itself and answers the table as text: column count, names, then cells.
package com.tridium.nd.point;

import com.tridium.data.BDataTable;
import com.tridium.fox.sys.BFoxChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPointChannel extends BFoxChannel
{
  public String getChannelName() { return "point"; }

  /** The remote station's table for the ord (resolved under its points root). */
  public BITable discover(BComponent points, BOrd ord) throws Exception
  {
    String[] r = call("discover", ord.toString());
    int n = Integer.parseInt(r[0]);
    String[] names = Arrays.copyOfRange(r, 1, 1 + n);
    BDataTable table = new BDataTable(names, names);
    for (int i = 1 + n; i + n <= r.length; i += n) table.addRow(Arrays.copyOfRange(r, i, i + n));
    return table;
  }

  public String[] serve(String client, String op, String[] args) throws Exception
  {
    if (!op.equals("discover")) return super.serve(client, op, args);
    @SuppressWarnings("unchecked")
    BITable<BIObject> t = (BITable<BIObject>)BOrd.make(args[0]).get(Sys.getStation());
    Column[] cols = t.getColumns().list();
    List<String> out = new ArrayList<>();
    out.add(String.valueOf(cols.length));
    for (Column c : cols) out.add(c.getName());
    try (TableCursor<BIObject> c = t.cursor())
    {
      while (c.next())
        for (Column col : cols) { BIObject v = c.row().cell(col); out.add(v == null ? "" : v.toString()); }
    }
    return out.toArray(new String[0]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointChannel.class);
}
