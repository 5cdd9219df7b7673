// Stand-in for the host framework: the dialog of an HTML view that shows an error, posted back to its command.
package com.tridium.hx;

import javax.baja.hx.Command;
import javax.baja.hx.Dialog;
import javax.baja.hx.HxOp;

public class ErrorDialog extends Dialog
{
  public ErrorDialog(String title, Command command, Throwable error)
  {
    super(title, command);
    this.error = error;
  }

  protected void writeContent(HxOp op) throws Exception
  {
    op.getHtmlWriter().w("<div class='hx-error'>").safe(String.valueOf(error.getMessage())).w("</div>");
  }

  private final Throwable error;
}
