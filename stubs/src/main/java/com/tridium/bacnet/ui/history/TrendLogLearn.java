// Stand-in for the host framework: the discovery side of the BACnet history import manager: discovered trend logs.
package com.tridium.bacnet.ui.history;

import com.tridium.bacnet.job.BDiscoveryLog;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;

public abstract class TrendLogLearn extends MgrLearn
{
  public TrendLogLearn(BAbstractManager manager) { super(manager); }

  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[] { new MgrColumn.Prop(BDiscoveryLog.objectName, 0), new MgrColumn.Prop(BDiscoveryLog.objectId, 0), new MgrColumn.Prop(BDiscoveryLog.dataType, 0) };
  }

  public boolean isMatchable(Object discovery, javax.baja.sys.BComponent db) { return true; }

  /** The discovery as a discovered log. */
  protected BDiscoveryLog disc(Object discovery) { return (BDiscoveryLog)discovery; }
}
