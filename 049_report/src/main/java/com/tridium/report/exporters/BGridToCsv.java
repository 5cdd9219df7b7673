/*
 * Exports a grid component as UTF-8 CSV. It first writes a byte order mark and a short header made
 * of the component name, its slot path, the current time and a blank line. It then resolves the
 * grid model, turns it into a data table and hands that table to the generic table-to-CSV
 * exporter, which writes to the same output stream.
 */
package com.tridium.report.exporters;

import com.tridium.data.BDataTable;
import com.tridium.file.exporters.BITableToCsv;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.baja.file.BExporter;
import javax.baja.file.ExportOp;
import javax.baja.file.types.text.BCsvFile;
import javax.baja.naming.OrdTarget;
import javax.baja.registry.TypeInfo;
import javax.baja.report.grid.BIGrid;
import javax.baja.report.grid.GridModel;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BGridToCsv exports a BIGrid in Comma Separated Values.
 *
 */
public class BGridToCsv extends BExporter
{
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BGridToCsv.class);
	
	public TypeInfo getFileType() {
		return BCsvFile.TYPE.getTypeInfo();
	}
	
	@Override
	public String getFileExtension(){
		return "csv";
	}

	@Override
	public void export(ExportOp op) throws Exception {
		// The export target must be both a BIGrid and a BComponent, otherwise one of these casts
		// throws.
		BIGrid grid = (BIGrid) op.get();
		BComponent gridComp = (BComponent) grid;
		GridModel model = grid.resolve(gridComp,op);
		
		// We're going to write using an OutputStreamWriter for UTF-8
		OutputStreamWriter osw = new OutputStreamWriter(op.getOutputStream(), "UTF-8");
		PrintWriter out = new PrintWriter(osw);
		out.write(65279); // Unicode char for "Zero Width No-Break Space" required for identifying UTF-8 to external programs
		out.println(gridComp.getName());
		out.println(gridComp.getSlotPath());
		out.println(BAbsTime.now());
		out.println("");
		// The header sits in writer buffers. Flushing here puts it on the stream before the
		// sub-export writes the table rows to that same stream.
		out.flush();
		BDataTable table = BGridToText.makeTable(model, op);
		// A new op wraps the built table but reuses the original output stream, so the CSV body
		// follows the header.
		ExportOp sub = ExportOp.make(new OrdTarget(op, table), op.getOutputStream());
		new BITableToCsv().export(sub);
	}
}
