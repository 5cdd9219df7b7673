// Stand-in for the host framework: the table model of a history import manager: the imports of the included types.
package javax.baja.driver.ui.history;

import javax.baja.sys.BValue;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class ImportModel extends MgrModel
{
  protected ImportModel(BHistoryImportManager manager) { super(manager); }

  public abstract Type[] getIncludeTypes();
  public abstract MgrTypeInfo[] getNewTypes();

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }

  /** A column of a configuration value that the import's components do not hold as a slot. */
  public static class ConfigColumn extends MgrColumn
  {
    public ConfigColumn(String name, String displayName, int flags, BValue defaultValue)
    {
      super(name, flags);
      this.defaultValue = defaultValue;
    }
    public BValue getDefaultValue() { return defaultValue; }
    public String toDisplayString(Object row) { return String.valueOf(defaultValue); }
    private final BValue defaultValue;
  }
}
