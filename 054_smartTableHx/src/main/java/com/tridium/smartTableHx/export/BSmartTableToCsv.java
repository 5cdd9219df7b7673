/*
 * Writes the table contents of a BExportData as CSV. The first line holds the column texts, and
 * each row that is not hidden follows on its own line. Header names are altered so they need no
 * quoting, while data fields are quoted only when they must be.
 */
package com.tridium.smartTableHx.export;

import com.tridium.smartTableHx.TableContents;

import java.io.PrintWriter;

import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.nre.util.TextUtil;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSmartTableToCsv writes table rows to a CSV file.
 *
 */
public class BSmartTableToCsv
  extends BExporter
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSmartTableToCsv.class);

  public TypeInfo getFileType() { return BCsvFile.TYPE.getTypeInfo(); }

  public String getFileExtension() { return "csv"; }

  public void export(ExportOp op)
    throws Exception
  {
    BExportData data = (BExportData) op.get();
    TableContents contents = data.getTableContents();
    PrintWriter out = new PrintWriter(op.getOutputStream());

    //write columns
    TableContents.Tr cols =  contents.columns;
    boolean writtenOnce = false;
    for (int i = 0; i < cols.td.size(); i++)
    {
      TableContents.Td td = cols.td.get(i);
      String name = td.text;

      //apply modifiers
      name = name.replace(',','_');
      // Header texts are never quoted; instead `Temp, "F"` becomes `Temp_ 'F'`.
      name = name.replace('"', '\'');

      //write separator
      if (writtenOnce) out.print(',');
      out.print(name);
      writtenOnce = true;
    }

    // With no columns, no header line is written at all.
    if (writtenOnce) out.print("\n");

    //write data rows
    for (int i = 0; i < contents.tr.size(); i++)
    {
      TableContents.Tr tr = contents.tr.get(i);
      if (tr.hidden)
      {
        continue;
      }
      writtenOnce = false;
      for (int j = 0; j < tr.td.size(); j++)
      {
        TableContents.Td td = tr.td.get(j);
        String text = td.text;
        
        //write separator
        if (writtenOnce) out.print(',');
        
        //write field
        if (text.indexOf(",") > -1 || text.indexOf("\"") > -1 || text.indexOf("\n") > -1 || text.indexOf("\r") > -1)
        {
          // A field with a comma, quote, CR or LF is wrapped in quotes with inner quotes doubled:
          // a"b is written as "a""b".
          out.print('"');
          out.print(TextUtil.replace(text, "\"", "\"\""));
          out.print('"');
        }
        else
        {
          out.print(text);
        }
        writtenOnce = true;
      }
      out.print('\n');
    }

    // Flushes without closing; ExportCommand.makeExportFile closes the wrapper's stream
    // afterwards.
    out.flush();
  }
}
