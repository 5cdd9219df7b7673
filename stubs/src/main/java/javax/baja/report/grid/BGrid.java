// Stand-in for the host framework: base of the grid components of a report.
package javax.baja.report.grid;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BGrid extends BComponent implements BIGrid
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGrid.class);
}
