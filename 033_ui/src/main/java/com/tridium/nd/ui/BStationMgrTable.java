/*
 * Registers the station manager for component events on chosen components beneath each station row
 * after every reload, and once on the FoxService server connections when the target is not in a
 * bog space. reload collects candidates through addChildren and addChild, which call each other
 * recursively. At each step they ask the StationModel which parents to descend into and which
 * children to take. The subscription set lasts across reloads, so a component that is already
 * registered is never passed to the manager again.
 */
package com.tridium.nd.ui;

import com.tridium.file.types.bog.BBogSpace;
import com.tridium.fox.sys.BFoxService;
import com.tridium.nd.BNiagaraStation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BMgrTable;

public class BStationMgrTable
  extends BMgrTable
{

//region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ */
//@formatter:off

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BStationMgrTable.class);
  
//@formatter:on
//endregion /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BStationMgrTable() {}

  /**
   * model is expected to be an instance of StationModel
   */
  public BStationMgrTable(StationModel model)
  {
    super(model);
    this.model = model;
  }

  public void reload()
  {
    super.reload();
    BComponent[] rows = getComponentModel().getRows();
    // With no rows the method returns before the server-connections step, so that subscription
    // also waits until a reload finds rows.
    if (rows == null || rows.length < 1) return;

    List<BComponent> list = new ArrayList<BComponent>();

    // A target whose space is a bog space is treated as offline, and the FoxService lookup is
    // skipped, because it resolves the service by ord against the target.
    boolean stationOffline = model.getTarget().getSpace().getType().is(BBogSpace.TYPE);

    // subscribe to the FoxService serverConnections once
    if (!serverConnectionsSubscribed && !stationOffline)
    {
      BFoxService foxService = (BFoxService)BOrd.make("service:fox:FoxService").get(model.getTarget());
      list.add(foxService.getServerConnections());
      subscription.add(foxService.getServerConnections());
      // Set only after the lookup succeeds; later reloads skip this block.
      serverConnectionsSubscribed = true;
    }

    for (BComponent row : rows) addChildren(row, list);

    if (list.size() == 0) return;
    BComponent[] toSub = list.toArray(new BComponent[list.size()]);
    // Only components added to the list during this reload are passed, because addChild filters
    // out anything already in the subscription set.
    getManager().registerForComponentEvents(toSub, 0);
  }

  /**
   * Descends only into parents the model approves; a parent's component-valued properties are
   * visited, and a BNiagaraStation's server connection is visited as well.
   */
  void addChildren(BComponent parent, List<BComponent> list)
  {
    if (!model.hasChildNeedingSubscribe(parent)) return;

    SlotCursor c = parent.getProperties();
    while (c.nextComponent()) addChild(parent, (BComponent)c.get(), list);

    if (parent instanceof BNiagaraStation)
      addChild(parent, ((BNiagaraStation)parent).getServerConnection(), list);
  }

  /**
   * The child is queued only if the model wants it and it was not queued before, but recursion
   * into it happens either way.
   */
  void addChild(BComponent parent, BComponent child, List<BComponent> list)
  {
    if (model.subscribeToChild(parent, child) && !subscription.contains(child))
    {
      list.add(child);
      subscription.add(child);
    }
    addChildren(child, list);
  }

  /**
   * Holds every component ever queued by this table; it is never cleared, so it is what keeps
   * registrations from repeating.
   */
  Set<BComponent> subscription = new HashSet<BComponent>();
  boolean serverConnectionsSubscribed = false;
  StationModel model;
}
