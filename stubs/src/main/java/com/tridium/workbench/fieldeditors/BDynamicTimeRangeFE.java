// Stand-in for the host framework: the Workbench editor of a dynamic time range; a label of the range it holds.
package com.tridium.workbench.fieldeditors;

import com.tridium.bql.util.BDynamicTimeRange;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.ui.BLabel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BDynamicTimeRangeFE extends BWbFieldEditor
{
  public BDynamicTimeRangeFE() { setContent(label); }

  public BLabel getLabel() { return label; }
  public BDynamicTimeRange getRange() { return range; }

  public void doLoadValue(BObject value, Context cx) throws Exception
  {
    range = (BDynamicTimeRange)value;
    label = new BLabel(range.encodeToString());
    setContent(label);
  }

  protected BObject doSaveValue(BObject value, Context cx) { return range; }

  private BLabel label = new BLabel("");
  private BDynamicTimeRange range = BDynamicTimeRange.DEFAULT;
}
