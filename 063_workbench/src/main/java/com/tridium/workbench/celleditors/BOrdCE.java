/*
 * Edits an ord through a button: dialog() loads the current value into a BOrdFE, opens it in an
 * OK/Cancel dialog titled with the property name, and returns the edited value, or null when the
 * dialog is cancelled.
 */
package com.tridium.workbench.celleditors;

import com.tridium.workbench.fieldeditors.BOrdFE;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.workbench.celleditor.BButtonCE;

/**
 * I edit an ord value through a button which
 * opens a BOrdFE in a dialog.
 */

public class BOrdCE 
  extends BButtonCE
{
  public Type getType() { return TYPE; }

  public BOrdCE()
  {
  }
  
  public void computePreferredSize()
  {
    setPreferredSize(150, 10);
  }

  protected BObject dialog()
    throws Exception
  {
    BOrdFE fe = new BOrdFE();    
    
    Context cx = getCurrentContext();
    // Wrapping the current context adds chooseView=true and keeps its other facets; a chooseView
    // facet that is already present, even false, is left as it is.
    if ((null == cx) || (cx.getFacet("chooseView") == null))
      cx = new BasicContext(cx, BFacets.make("chooseView", true));
    
    fe.loadValue(value, cx);
    int result = BDialog.open(this, getPropertyName(), fe, 
      BDialog.CANCEL | BDialog.OK);

    if (result == BDialog.CANCEL) return null;
    BObject obj = fe.saveValue();
    return obj;
  }
  
  public static final Type TYPE = Sys.loadType(BOrdCE.class);
}
