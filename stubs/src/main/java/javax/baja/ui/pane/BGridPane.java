// Stand-in for the host framework: a pane laying its widgets out in a grid of some columns.
package javax.baja.ui.pane;

import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;

/**
 * Every setter here only stores its value and nothing lays the children out, unlike the
 * framework's grid pane, which arranges them in columns.
 */
public class BGridPane
  extends BWidget
{
  public BGridPane(int columnCount) { this.columnCount = columnCount; }

  public void setRowGap(int gap) { this.rowGap = gap; }
  public void setHalign(BHalign halign) { this.halign = halign; }

  private final int columnCount;
  private int rowGap;
  private BHalign halign = BHalign.left;

  public void setStretchColumn(int column) { this.stretchColumn = column; }
  private int stretchColumn = -1;
  public void setColorRows(boolean colorRows) { this.colorRows = colorRows; }
  public void setColumnGap(int gap) { this.columnGap = gap; }
  private boolean colorRows;
  private int columnGap;

  public void setColumnAlign(BHalign align) { this.columnAlign = align; }
  public void setValign(javax.baja.ui.enums.BValign valign) { this.valign = valign; }
  private BHalign columnAlign = BHalign.left;
  private javax.baja.ui.enums.BValign valign = javax.baja.ui.enums.BValign.center;
  public void setUniformColumnWidth(boolean uniform) { this.uniformColumnWidth = uniform; }
  private boolean uniformColumnWidth;
  public void setRowAlign(javax.baja.ui.enums.BValign align) { this.valign = align; }
}
