/*
 * Implements the "export" table command, which is enabled always, including for read-only users.
 * The first call opens ExportDialog, which renders a field sheet over a fresh BExportData. On
 * submit, handle builds that data from the form, and validate fills it with rows for the chosen
 * range and checks any PDF style image. makeExportFile then runs the chosen exporter into a
 * BExportFileWrapper. Finally redirectToWrapper registers the wrapper and opens a download dialog.
 * Any failure is shown in an error dialog.
 */
package com.tridium.smartTableHx.export;

import com.tridium.hx.ErrorDialog;
import com.tridium.smartTableHx.BCommandEnablePolicy;
import com.tridium.smartTableHx.BHxFieldSheet;
import com.tridium.smartTableHx.BHxSmartTableView;
import com.tridium.smartTableHx.SmartCommand;
import com.tridium.smartTableHx.TableContents;
import com.tridium.smartTableHx.tab.HxTabUtil;
import com.tridium.smartTableHx.tab.Tab;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.baja.file.BExporter;
import javax.baja.gx.BImage;
import javax.baja.hx.BHxView;
import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;
import javax.baja.naming.OrdTarget;
import javax.baja.pdf.PdfOp;
import javax.baja.util.Lexicon;

/**
 * ExportCommand handles displaying the file name/type
 * dialog and generating the export file.
 *
 */
public class ExportCommand
  extends SmartCommand
{

///////////////////////////////////////////////////////////////
// Constructor
///////////////////////////////////////////////////////////////

  public ExportCommand(BHxView view)
  {
    super(view);
    // The title comes from getDisplayName called with a null op, since no request exists yet.
    dialog = new ExportDialog
      (getDisplayName(null), this);
  }

///////////////////////////////////////////////////////////////
// Handle
///////////////////////////////////////////////////////////////

  @Override
  public String getName(HxOp op)
  {
    return "export";
  }

  @Override
  public BCommandEnablePolicy getEnablePolicy()
  {
    return BCommandEnablePolicy.always;
  }

  @Override
  public boolean readonlyEnablePolicy(HxOp op)
  {
    return true;
  }

  @Override
  public boolean isTableCommand(HxOp op)
  {
    return true;
  }

  public void handle(HxOp op)
    throws Exception
  {
    if (!dialog.isSubmit(op))
    {
      dialog.open(op);
      return;
    }

    try
    {
      // merge in additional facets
      op = op.mergeFacets(BHxSmartTableView.exportTableFacets);
      
      // A new tab over a new BExportData is built on submit; its save yields the data the dialog's
      // form produced.
      BExportData data = (BExportData) getExportTab(op).save();
      validate(data, (BHxSmartTableView)getView(),op);
      BExportFileWrapper wrapper = makeExportFile(data, op);
      redirectToWrapper(wrapper, op);
    }
    catch (Throwable e)
    {
      // Any Throwable, including validate's IllegalStateException, is printed and then shown to
      // the user.
      e.printStackTrace();
      new ErrorDialog("Cannot Export", this, e).open(op);
    }
  }

///////////////////////////////////////////////////////////////
// Dialog
///////////////////////////////////////////////////////////////

  public static TableContents getTableContents(BHxSmartTableView view, HxOp op)
    throws Exception
  {
    return view.writeContents(op);
  }

  /**
   * Fill the export data with the table rows to export, according to the
   * chosen range, and check that a PDF export has a style with a valid image.
   * @param exportData
   * @param view
   * @param op
   * @throws Exception 
   */
  public static void validate(BExportData exportData, BHxSmartTableView view, HxOp op) 
    throws Exception
  {
    // Passed to every setTableContents call below.
    int maxResultsSize = view.getMaxResultSize(op);

      
    // if currentSelection is chosen, only the selected rows are exported
    if (exportData.isCurrentSelection())
    {
      // Selected row ids go into a set, and kept rows retain their table order.
      Set<String> selected = new HashSet<String>();
      Collections.addAll(selected, getSelectionList(op));
        
      exportData.setTableContents(getTableContents(view, op), maxResultsSize);
      // result starts from getBasicCopy and receives only rows whose id is in the selection.
      TableContents result = exportData.getTableContents().getBasicCopy();
      
      for (int i = 0; i < exportData.getTableContents().tr.size(); ++i)
      {
        TableContents.Tr tr = exportData.getTableContents().tr.get(i);
        if (selected.contains(tr.id)) result.tr.add(tr);
      }
      exportData.setTableContents(result, maxResultsSize);
    }
    // singlePage must be selected
    else if (exportData.isSinglePage())
    {
      exportData.setTableContents(getTableContents(view, op), maxResultsSize);
      // view.getPage is 1-based while getPage takes an index: page 3 of size 50 is index 2.
      exportData.setTableContents(exportData.getTableContents().getPage(
          view.getPage(op)-1, view.getPageSize(op)), maxResultsSize);
    }
    // if not paginatedQuery the current contents are exported (since PageSize settings has no effect)
    else if (!view.supportsPaginatedQuery(op))
    {
      exportData.setTableContents(getTableContents(view, op), maxResultsSize);
    }
    // temporarily raise the pageSize to the max result size to export all rows
    else
    {
      int pageSize = view.getPageSize(op);
      
      // The finally block restores the page size even when writeContents fails.
      view.setPageSize(op, view.getMaxResultSize(op));
      try
      {
        exportData.setTableContents(getTableContents(view, op), maxResultsSize);
      }
      finally
      {
        view.setPageSize(op, pageSize);
      }
    }
    
    // checking pdf image
    if (!exportData.isPdf()) return;

    BPdfStyle style = exportData.getResolvedStyle();
    BImage image = style.getImage();

    try
    {
      // A null image, a failing sync and a zero height all end in the same IllegalStateException,
      // because the catch also replaces the one thrown here.
      image.syncDimensions();
      if (image.getHeight() == 0.0)
        throw new IllegalStateException("Please choose a PDF style with a valid image.");
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Please choose a PDF style with a valid image.");
    }
  }

  public Tab getExportTab(HxOp op)
    throws Exception
  {
    // Each call makes new data titled with the page title, so the rendered dialog and the
    // submitted form use separate objects.
    BExportData data = new BExportData(getView().getPageTitle(op));
    return getExportTab(data, op);
  }

  public static Tab getExportTab(BExportData data, HxOp op)
  {
    return new Tab(BHxFieldSheet.INSTANCE, op.make("fields", data, null));
  }

  public class ExportDialog
    extends Dialog
  {
    public ExportDialog(String title, Command handler)
    {
      super(title, handler);
    }

    protected void writeContent(HxOp op)
      throws Exception
    {
      Tab tab = getExportTab(op);
      tab.write();
    
      // Links the alignment and style fields to changes of the fileType value, using HIDE_ELEM
      // with CALL_NOW and the value "0".
      HxTabUtil.addEvent("change", HxTabUtil.HIDE_ELEM,
          HxTabUtil.CALL_NOW, tab.op.scope(BExportData.fileType.getName()+".value"), 
          tab.op.scope(BExportData.alignment.getName()), "0", op);
      HxTabUtil.addEvent("change", HxTabUtil.HIDE_ELEM,
          HxTabUtil.CALL_NOW, tab.op.scope(BExportData.fileType.getName()+".value"), 
          tab.op.scope(BExportData.style.getName()), "0", op);
    }
  }

///////////////////////////////////////////////////////////////
// Export
///////////////////////////////////////////////////////////////

  public static BExportFileWrapper makeExportFile(BExportData exportData, HxOp op)
    throws Exception
  {
    String fileName = exportData.getFileName();

    BExporter exporter  = exportData.getExporter();

    BExportFileWrapper wrapper = makeExportFileWrapper(fileName);

    // The target's object is the BExportData, which is what exporters such as BSmartTableToCsv get
    // from op.get().
    OrdTarget target  = new OrdTarget(op.getBaseOrdTarget(), exportData);
    try
    {
      // PdfOp is used for every exporter, whatever the file type.
      exporter.export(PdfOp.make(target, wrapper.getOutputStream()));
    }
    finally
    {
      // The output is closed even when the export fails; the wrapper is returned only on success.
      wrapper.closeOutput();
    }
    return wrapper;
  }

  public static BExportFileWrapper makeExportFileWrapper(String fileName)
    throws Exception
  {
    BExportFileWrapper wrapper = new BExportFileWrapper(fileName);
    // init runs before the wrapper's output stream is used.
    wrapper.init();
    return wrapper;
  }

///////////////////////////////////////////////////////////////
// Redirect to Wrapper
///////////////////////////////////////////////////////////////

  public static void redirectToWrapper(BExportFileWrapper wrapper, HxOp op)
    throws Exception
  {
    redirectToWrapper(wrapper, false, op);
  }

  public static void redirectToWrapper(BExportFileWrapper wrapper, boolean refresh, HxOp op)
    throws Exception
  {
    // The wrapper is registered with the scheme before the download dialog opens.
    BExportFileScheme.addWrapper(wrapper);

    // The download dialog has no command handler.
    DownloadDialog dlg = new DownloadDialog(Lexicon.make(ExportCommand.class).getText("download"), null, wrapper, refresh);

    dlg.open(op);
  }

  private ExportDialog dialog;
}
