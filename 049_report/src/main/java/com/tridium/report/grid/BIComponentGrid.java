package com.tridium.report.grid;

import javax.baja.sys.BComponent;
import javax.baja.sys.BInterface;

/**
 * A grid laid out by row and column components: each row gives source ords, each column an ord
 * relative to a source and a format.
 */
public interface BIComponentGrid
  extends BInterface
{
  /** The row children of the grid, in slot order. */
  default BCompGridRow[] getRows() { return ((BComponent)this).getChildren(BCompGridRow.class); }

  /** The column children of the grid, in slot order. */
  default BCompGridColumn[] getColumns() { return ((BComponent)this).getChildren(BCompGridColumn.class); }
}
