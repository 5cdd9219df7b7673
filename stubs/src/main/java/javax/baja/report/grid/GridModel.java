// Stand-in for the host framework: the values of a resolved grid.
package javax.baja.report.grid;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.util.BFormat;

public abstract class GridModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract BFormat getColumnFormat(int col);
  public abstract OrdTarget getTargetAt(int row, int col);
  public abstract BObject getObjectAt(int row, int col);
}
