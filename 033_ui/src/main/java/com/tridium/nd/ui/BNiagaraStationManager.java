package com.tridium.nd.ui;

import java.util.ArrayList;
import java.util.List;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;
import com.tridium.nd.BNiagaraStation;

/**
 * BNiagaraStationManager is the device manager of the remote stations of a
 * network: its model is a StationModel, whose table hears the stations'
 * connections and manager mixins.
 */
public class BNiagaraStationManager
  extends BDeviceManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraStationManager.class);

  /** The rows are the remote stations. */
  public static MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[] { MgrTypeInfo.make(BNiagaraStation.TYPE) }; }

  protected MgrModel makeModel() { return new StationModel(this); }

  protected void doLoadValue(BObject value, Context cx)
  {
    super.doLoadValue(value, cx);
    table = (BStationMgrTable)((StationModel)getModel()).makeTable();
    table.reload();
  }

  /** The stations, then the components the table hears besides them. */
  protected String describe()
  {
    StringBuilder s = new StringBuilder(super.describe());
    List<String> paths = new ArrayList<>();
    if (table != null)
      for (BComponent c : table.subscription) paths.add(c.getSlotPath() == null ? c.getType().toString() : c.getSlotPath().getBody());
    paths.sort(null);
    for (String p : paths) s.append("\n  subscribed: ").append(p);
    return s.toString();
  }

  BStationMgrTable table;
}
