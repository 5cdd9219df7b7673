package com.tridium.smartTableHx.export;

import java.util.ArrayList;
import java.util.List;

import com.tridium.smartTableHx.TableContents;

import javax.baja.agent.AgentInfo;
import javax.baja.file.BExporter;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BExportData is what the export dialog asks: the file name, the exporter (index into the exporters
 * registered as agents on this type), the rows (range: all, singlePage or currentSelection) and, for
 * PDF, the alignment and the style; then the table rows chosen for the export.
 */
public class BExportData
  extends BComponent
{
  public static final Property fileName = newProperty(0, "", null);
  public static final Property fileType = newProperty(0, 0, null);
  public static final Property range = newProperty(0, "all", null);
  public static final Property alignment = newProperty(0, "left", null);
  public static final Property style = newProperty(0, "", null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BExportData.class);

  public BExportData() {}

  public BExportData(String title)
  {
    setString(fileName, title == null ? "" : title);
  }

  public boolean isCurrentSelection() { return RANGE_SELECTION.equals(getString(range)); }
  public boolean isSinglePage() { return RANGE_PAGE.equals(getString(range)); }
  public boolean isPdf() throws Exception { return "pdf".equalsIgnoreCase(getExporter().getFileExtension()); }

  /** The rows to export, at most {@code max} of them. */
  public void setTableContents(TableContents contents, int max)
  {
    if (contents.tr.size() > max) contents = contents.getPage(0, max);
    this.contents = contents;
  }

  public TableContents getTableContents() { return contents; }

  /** The exporters registered on this type, in registry order. */
  public static List<BExporter> getExporters()
  {
    List<BExporter> list = new ArrayList<>();
    for (AgentInfo a : Sys.getRegistry().getAgents(TYPE.getTypeInfo()).list())
    {
      BObject o = a.getInstance();
      if (o instanceof BExporter) list.add((BExporter)o);
    }
    return list;
  }

  public BExporter getExporter() throws Exception
  {
    List<BExporter> list = getExporters();
    int i = getInt(fileType);
    if (i < 0 || i >= list.size()) throw new IllegalStateException("No exporter " + i + " of " + list.size());
    return list.get(i);
  }

  /** The file name with the exporter's extension. */
  public String getFileName() throws Exception
  {
    String name = getString(fileName).trim().replaceAll("[\\\\/:*?\"<>|]", "_");
    if (name.isEmpty()) name = "export";
    String ext = "." + getExporter().getFileExtension();
    return name.toLowerCase().endsWith(ext) ? name : name + ext;
  }

  /** The PDF style the style ord names, or the default style. */
  public BPdfStyle getResolvedStyle()
  {
    String ord = getString(style).trim();
    if (ord.isEmpty()) return new BPdfStyle();
    return (BPdfStyle)BOrd.make(ord).resolve().get();
  }

  public static final String RANGE_ALL = "all";
  public static final String RANGE_PAGE = "singlePage";
  public static final String RANGE_SELECTION = "currentSelection";
  private TableContents contents;
}
