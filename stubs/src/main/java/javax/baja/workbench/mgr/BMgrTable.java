// Stand-in for the host framework: the table widget of a manager showing its model's rows.
package javax.baja.workbench.mgr;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BMgrTable extends BWidget
{
  public BMgrTable() {}
  public BMgrTable(MgrModel model) { this.model = model; }

  public MgrModel getModel() { return model; }
  public MgrModel.Table getComponentModel() { return model.getTable(); }
  public BAbstractManager getManager() { return model.getManager(); }

  /** Reads the rows again. */
  public void reload() {}

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMgrTable.class);
  private MgrModel model;
}
