/*
 * Shows, read-only, which KNXnet/IP service families a device supports, as a scrolling list.
 * Loading caches the BSupportedServices value and rebuilds the list with one "V<version> <label>"
 * line per family whose support flag is set. The label comes from the lexicon. Saving hands back
 * the value it was given, since nothing in the list can be edited.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.datatypes.BSupportedServices;

import javax.baja.gx.BInsets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

/**
 * This is the Field Editor for BSupportedServices
 *
 */
public class BSupportedServicesFE
  extends BWbFieldEditor 
{

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSupportedServicesFE.class);

  //endregion Type


  public BSupportedServicesFE() {
    // Only a vertical scroll bar is used, and it is always shown; long lines are never scrolled
    // sideways.
    scrollPane.setHpolicy(BScrollBarPolicy.never);
    scrollPane.setVpolicy(BScrollBarPolicy.always);
    // The list sits in an inset border inside a pane with a minimum width of 75 and a maximum
    // height of 100, so longer lists scroll instead of growing the editor.
    constrainedPane = new BConstrainedPane(new BBorderPane(scrollPane,BBorder.inset,BInsets.DEFAULT));
    constrainedPane.setMinWidth(75.);
    constrainedPane.setMaxHeight(100.);
    // The constrained pane takes the first cell of a four-column grid, and that column stretches
    // to fill any spare width.
    BGridPane grid = new BGridPane(4);
    grid.setStretchColumn(0);
    grid.add("field1",constrainedPane);
    setContent(grid);
  }


  protected void doLoadValue(BObject val, Context c) {
    System.out.println("doLoadValue()");
    // The cast requires a BSupportedServices. The cached value must be set before
    // updateDisplayList runs, because that method reads it without a null check.
    services = (BSupportedServices)val;
    updateDisplayList();
  }

  protected BObject doSaveValue(BObject val, Context c) {
    // The value is returned as passed in, because this editor offers no way to change it.
    return val;
  }

  /**
   * Seven families are checked in a fixed order, and a family without support adds no line. If
   * none is supported, the list ends up empty.
   */
  private void updateDisplayList() {
    displayList.removeAllItems();

    if (services.getCore().getSupport()) {
      // For example, core support at version 1 gives "V1 " followed by the lexicon's core label.
      String core = "V"+services.getCore().getVersion()+" "+
	            lexicon.get("serviceFamiliesDib.core");
      displayList.addItem(core);
    }
    if (services.getDeviceManagement().getSupport()) {
      String dm = "V"+services.getDeviceManagement().getVersion()+" "+
	    lexicon.get("serviceFamiliesDib.deviceManagement");
      displayList.addItem(dm);
    }
    if (services.getTunneling().getSupport()) {
      String tun = "V"+services.getTunneling().getVersion()+" "+
	    lexicon.get("serviceFamiliesDib.tunneling");
      displayList.addItem(tun);
    }
    if (services.getRouting().getSupport()) {
      String rt = "V"+services.getRouting().getVersion()+" "+
	    lexicon.get("serviceFamiliesDib.routing");
      displayList.addItem(rt);
    }
    if (services.getRemoteLogging().getSupport()) {
      String rl = "V"+services.getRemoteLogging().getVersion()+" "+
	    lexicon.get("serviceFamiliesDib.remoteLogging");
      displayList.addItem(rl);
    }
    if (services.getRemoteConfiguration().getSupport()) {
      String rc = "V"+
                  services.getRemoteConfiguration().getVersion()+" "+
	          lexicon.get("serviceFamiliesDib.remoteConfig");
      displayList.addItem(rc);
    }
    if (services.getObjectServer().getSupport()) {
      String os = "V"+
                  services.getObjectServer().getVersion()+" "+
	          lexicon.get("serviceFamiliesDib.objectServer");
      displayList.addItem(os);
    }
    // A re-layout is requested after the list contents change, since the number of lines has
    // changed.
    relayout();
  }

  
  public final static UiLexicon lexicon = new UiLexicon(BSupportedServicesFE.class);
  BSupportedServices services;
  BList displayList = new BList();
  BScrollPane scrollPane = new BScrollPane(displayList);
  BConstrainedPane constrainedPane;
}
