package com.tridium.smartTableHx;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.smartTableHx.export.ExportCommand;

/**
 * BHxSmartTableView is the HTML table of a component's properties (name, type, value), one page
 * at a time, with the export command. Page and page size come from the posted form
 * ({@code page}, {@code pageSize}); the rows are fetched up to the end of the current page.
 */
public class BHxSmartTableView
  extends BHxView
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxSmartTableView.class);

  public BHxSmartTableView()
  {
    registerEvent(export = new ExportCommand(this));
  }

  /** Facets merged into the op of an export. */
  public static final BFacets exportTableFacets = BFacets.make("export", true);

  public void write(HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    TableContents page = writeContents(op).getPage(getPage(op) - 1, getPageSize(op));
    out.w("<table class='smartTable' id='").w(op.scope("table")).w("'><thead><tr>");
    for (TableContents.Td td : page.columns.td) out.w("<th>").safe(td.text).w("</th>");
    out.w("</tr></thead><tbody>");
    for (TableContents.Tr tr : page.tr)
    {
      out.w("<tr id='").safe(tr.id).w("'").w(tr.hidden ? " style='display:none'" : "").w(">");
      for (TableContents.Td td : tr.td) out.w("<td>").safe(td.text).w("</td>");
      out.w("</tr>");
    }
    out.w("</tbody></table>");
    writeFormValue("page", String.valueOf(getPage(op)), op);
    writeFormValue("pageSize", String.valueOf(getPageSize(op)), op);
    out.w("<button id='").w(op.scope(export.getName(op))).w("' onclick='").w(export.getInvokeCode(op)).w("'>")
      .safe(export.getDisplayName(op)).w("</button>");
  }

  /** The rows of the child components of the target, up to the end of the current page (at most the max result size). */
  public TableContents writeContents(HxOp op) throws Exception
  {
    TableContents c = new TableContents();
    c.columns.add("Name").add("Type").add("Value");
    BObject target = op.get();
    if (!(target instanceof BComponent)) return c;
    int limit = Math.min(getMaxResultSize(op), supportsPaginatedQuery(op) ? getPage(op) * getPageSize(op) : Integer.MAX_VALUE);
    BComponent comp = (BComponent)target;
    for (Property p : comp.getPropertiesArray())
    {
      if (c.tr.size() >= limit) break;
      BValue v = comp.get(p);
      TableContents.Tr tr = new TableContents.Tr(p.getName()).add(comp.getDisplayName(p, op)).add(v.getType().toString()).add(v.toString());
      tr.hidden = (comp.getFlags(p) & Flags.HIDDEN) != 0;
      c.tr.add(tr);
    }
    return c;
  }

  public int getMaxResultSize(HxOp op) { return op.getFacets().geti("maxResultSize", MAX_RESULT_SIZE); }

  /** The current page, 1-based. */
  public int getPage(HxOp op) { return Math.max(1, intForm(op, "page", 1)); }

  public int getPageSize(HxOp op)
  {
    Integer set = pageSizes.get(op);
    return set != null ? set : Math.max(1, intForm(op, "pageSize", PAGE_SIZE));
  }

  public void setPageSize(HxOp op, int size) { pageSizes.put(op, size); }

  public boolean supportsPaginatedQuery(HxOp op) { return true; }

  /** Writes a hidden form field in the op's scope. */
  public static void writeFormValue(String name, String value, HxOp op) { writeUnscopedFormValue(op.scope(name), value, op); }

  /** Writes a hidden form field by its full name. */
  public static void writeUnscopedFormValue(String name, String value, HxOp op)
  {
    op.getHtmlWriter().w("<input type='hidden' name='").safe(name).w("' id='").safe(name).w("' value='").safe(String.valueOf(value)).w("'/>");
  }

  private static int intForm(HxOp op, String name, int def)
  {
    String s = op.getUnsafeFormValue(name);
    try { return s == null ? def : Integer.parseInt(s.trim()); }
    catch (NumberFormatException e) { return def; }
  }

  public static final int PAGE_SIZE = 50;
  public static final int MAX_RESULT_SIZE = 1000;
  private final Map<HxOp, Integer> pageSizes = Collections.synchronizedMap(new WeakHashMap<>());
  private final ExportCommand export;
}
