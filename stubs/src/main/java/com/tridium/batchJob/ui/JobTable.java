// Stand-in for the host framework: the table of a batch job's records, its row commands and its log dialog.
package com.tridium.batchJob.ui;

import com.tridium.platform.ui.util.CommandBindings;
import javax.baja.batchJob.driver.BDeviceNetworkJob;
import javax.baja.gx.BImage;
import javax.baja.job.BJobState;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

public final class JobTable
{
  private JobTable() {}

  /**
   * A table on the model whose button column holds a button per bound command; the bindings follow
   * its selection, and the default command is the one a double click runs.
   */
  public static BTable makeListTable(TableModel model, CommandBindings bindings, int buttonColumn, Command defaultCommand, BWidget header)
  {
    BTable table = new BTable(model);
    table.getSelection().addListener(() -> bindings.selectionChanged(table.getSelection().size()));
    for (Command c : bindings.getCommands()) table.add(null, new BButton(c));
    bindings.selectionChanged(0);
    return table;
  }

  public static BImage stateToIcon(BJobState state) { return BImage.make("module://icons/x16/job/" + state.getTag() + ".png"); }

  /** Shows the job's log in a dialog. */
  public static void showLogDialog(BTable owner, BDeviceNetworkJob job)
  {
    BDialog.open(owner, job.getName(), job.getString(BDeviceNetworkJob.log), BDialog.OK);
  }
}
