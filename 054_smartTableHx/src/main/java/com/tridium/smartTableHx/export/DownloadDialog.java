package com.tridium.smartTableHx.export;

import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;

/** The dialog that offers the download of an export file; with refresh the page reloads after it. */
public class DownloadDialog
  extends Dialog
{
  public DownloadDialog(String title, Command command, BExportFileWrapper wrapper, boolean refresh)
  {
    super(title, command);
    this.title = title;
    this.wrapper = wrapper;
    this.refresh = refresh;
  }

  /** Writes the dialog; it has no command to post to, only the link. */
  public void open(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<div class='hx-dialog'><div class='hx-dialog-title'>").safe(title).w("</div>");
    writeContent(op);
    op.getHtmlWriter().w("</div>");
  }

  protected void writeContent(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<a href='/ord?").safe(BExportFileScheme.getOrd(wrapper)).w("' download='").safe(wrapper.getFileName()).w("'")
      .w(refresh ? " onclick='setTimeout(function(){window.location.reload();},500)'" : "")
      .w(">").safe(wrapper.getFileName()).w("</a>");
  }

  private final String title;
  private final BExportFileWrapper wrapper;
  private final boolean refresh;
}
