// Stand-in for the host framework: exports a table as comma separated values (a header of column names, then a line per row).
package com.tridium.file.exporters;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BITableToCsv extends BExporter
{
  public TypeInfo getFileType() { return BCsvFile.TYPE.getTypeInfo(); }
  public String getFileExtension() { return "csv"; }

  @SuppressWarnings("unchecked")
  public void export(ExportOp op) throws Exception
  {
    BITable<BIObject> table = (BITable<BIObject>)op.get();
    Column[] cols = table.getColumns().list();
    PrintWriter out = new PrintWriter(new OutputStreamWriter(op.getOutputStream(), StandardCharsets.UTF_8));
    for (int i = 0; i < cols.length; ++i) out.print((i > 0 ? "," : "") + csv(cols[i].getDisplayName(op)));
    out.print("\r\n");
    try (TableCursor<BIObject> c = table.cursor())
    {
      while (c.next())
      {
        for (int i = 0; i < cols.length; ++i)
        {
          BIObject v = c.row().cell(cols[i]);
          out.print((i > 0 ? "," : "") + csv(v == null ? "" : v.toString()));
        }
        out.print("\r\n");
      }
    }
    out.flush();
  }

  /** A field holding a comma, a quote or a line break is quoted, its quotes doubled. */
  static String csv(String s)
  {
    return s.matches("(?s).*[,\"\\r\\n].*") ? '"' + s.replace("\"", "\"\"") + '"' : s;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BITableToCsv.class);
}
