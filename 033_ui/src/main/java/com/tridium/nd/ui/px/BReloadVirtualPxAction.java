package com.tridium.nd.ui.px;

import com.tridium.agent.BILoadablePxView;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BReloadVirtualPxAction is added to a virtual component as
 * "reloadNiagaraVirtualPxViews": invoked, it reloads the component's
 * virtual px views.
 */
public class BReloadVirtualPxAction
  extends BComponent
{
  public static final Action reload = newAction(0, null, null);

  public void reload() { invoke(reload, null, null); }

  public void doReload()
  {
    BComponent parent = getParentComponent();
    if (parent == null) return;
    for (BComponent c : parent.getChildComponents())
      if (c instanceof BILoadablePxView) ((BILoadablePxView)c).reloadPxView();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BReloadVirtualPxAction.class);
}
