// Stand-in for the host framework: the list of files of a file chooser.
package com.tridium.platform.ui.util;

import javax.baja.file.BIFile;
import javax.baja.ui.BWidget;

public class BFileChooserListView extends BWidget
{
  /** The files of the list, one row each; column 0 is the name. */
  public static class ListModel
  {
    public int getColumnCount() { return 1; }
    public String getColumnName(int col) { return "name"; }
    public Object getValueAt(int row, int col) { return ((BIFile)kids[row]).getFileName(); }

    protected Object[] kids = new Object[0];
  }
}
