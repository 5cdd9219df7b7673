/*
 * Edits a folder of group addresses through a list and add, delete and edit buttons. Each button
 * opens a dialog that uses the group address field editor, and the result is applied directly to
 * the folder component. After every change, updateDisplayList redraws the list with the folder's
 * primary address first, followed by its dynamic addresses sorted by integer value. doSaveValue
 * hands the value back unchanged because the edits have already been made on the folder.
 */
package com.tridium.eibnetIp.ui.editors;

import com.tridium.eibnetIp.BGroupAddressFolder;
import com.tridium.eibnetIp.datatypes.BGroupAddress;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAccelerator;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BToolBar;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BScrollBarPolicy;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

public class BGroupAddressFolderFE
  extends BWbFieldEditor
{
  public Type getType() { return TYPE; }
  public static final Type TYPE              = Sys.loadType(BGroupAddressFolderFE.class);
  
  public BGroupAddressFolderFE()
  {
    Command addCmd = new Command(this, "add", addIcon, (BAccelerator)null, "") 
    {
      public CommandArtifact doInvoke()
      {
        doAddDialog();
        return null;
      }
    };
    
    Command delCmd = new Command(this, "delete", removeIcon, (BAccelerator)null, "")
    {
      public CommandArtifact doInvoke()
      {
        doDelDialog();
        return null;
      }
    };
    
    Command modCmd = new Command(this, "edit", modifyIcon, (BAccelerator)null, "")
    {
      public CommandArtifact doInvoke()
      {
        doModifyDialog();
        return null;
      }
    };
    
    addButton = new BButton(addCmd);
    delButton = new BButton(delCmd);
    modButton = new BButton(modCmd);
    displayList = new BList();
    scrollPane = new BScrollPane(displayList);
    scrollPane.setHpolicy(BScrollBarPolicy.never);
    scrollPane.setVpolicy(BScrollBarPolicy.always);
    // Wrapping the list in a constrained pane caps its height at 100 and keeps it at least 75
    // wide. The vertical scroll bar is always shown.
    constrainedPane = new BConstrainedPane(new BBorderPane(scrollPane, BBorder.inset, BInsets.DEFAULT));
    constrainedPane.setMinWidth(75);
    constrainedPane.setMaxHeight(100);
    // The list goes in column 0, which takes any extra width. The three tool bars hold one button
    // each and follow it in the same row.
    BGridPane grid = new BGridPane(4);
 
    grid.setStretchColumn(0);
    grid.add("field1", constrainedPane);
    BToolBar addPane = new BToolBar();
    addPane.add("b", addButton);
    grid.add("addButton", addPane);
    BToolBar delPane = new BToolBar();
    delPane.add("c", delButton);
    grid.add("delButton", delPane);
    BToolBar modifyPane = new BToolBar();
    modifyPane.add("d", modButton);
    grid.add("modButton", modifyPane);

    
    setContent(grid);
  }

  protected void doLoadValue(BObject value, Context cx) 
  {
    groupFolder = (BGroupAddressFolder)value;
    updateDisplayList();
  }

  protected BObject doSaveValue(BObject value, Context cx)
  {
    return value;
  }

  public void doAddDialog()
  {
    // The existing addresses are read before the dialog opens, so they can be checked for
    // duplicates afterwards.
    BGroupAddress[] oldAddrs = (BGroupAddress[])groupFolder.getChildren(BGroupAddress.class);
    
    BGroupAddress ga = new BGroupAddress();
    try
    {
      ga = (BGroupAddress)dialog(this, "edit group", ga, 
        BFacets.make("fieldEditor", "eibnetIp:GroupAddressFE"));
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return;
    }
    if(ga != null)
    {
      // A new address with the same integer value as an existing child is dropped without any
      // message, leaving the folder and list unchanged.
      for(int i=0; i<oldAddrs.length; ++i)
        if(oldAddrs[i].toInteger() == ga.toInteger())
          return;
      
      // The trailing "?" in the slot name asks the folder to pick a unique name for each added
      // address.
      groupFolder.add("groupAddress?", ga);
      updateDisplayList();
    }    
  }

  public void doDelDialog()
  {
    int answer = BDialog.confirm(this, "confirm delete", "Delete the selected addresses?");
    // An answer of 8 from the confirmation ends the delete without removing anything.
    if(answer == 8)
      return;
    
    Object[] selection = displayList.getSelectedItems();
    if(selection == null)
      return;
    for(int i=0; i<selection.length; ++i)
    {
      BGroupAddress comp = (BGroupAddress)selection[i];
      groupFolder.remove(comp);
    }
    updateDisplayList();
  }

  public void doModifyDialog()
  {
    // Editing applies only when exactly one item is selected; otherwise the list is not refreshed
    // either.
    if(displayList.getSelectedItems().length == 1)
    {
      BGroupAddress selected = (BGroupAddress)displayList.getSelectedItem();
      BGroupAddress original = selected;
      try
      {
        selected = (BGroupAddress)dialog(this, "edit group", selected, 
            BFacets.make("fieldEditor", "eibnetIp:GroupAddressFE"));
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return;
      }
      // Only a new instance returned by the dialog replaces the original. The first property
      // holding that exact original object is set to the new value and the search stops.
      if(selected != null && selected != original)
      {
        Property[] props = groupFolder.getPropertiesArray();
        for(int i=0; i<props.length; ++i)
          if(groupFolder.get(props[i]) == original)
          {
            groupFolder.set(props[i], selected);
            break;
          }
      }
      updateDisplayList();
      return;
    }
  }

  private void updateDisplayList()
  {
    displayList.removeAllItems();
    // Only dynamic properties are listed and sorted. The keys array drives SortUtil.sort, and the
    // groups array is reordered alongside it.
    Property[] props = groupFolder.getDynamicPropertiesArray();
    BGroupAddress[] groups = new BGroupAddress[props.length];
    Integer[] keys = new Integer[props.length];
    for(int i=0; i<keys.length; ++i)
    {
      groups[i] = (BGroupAddress) groupFolder.get(props[i]);
      keys[i] = new Integer(((BGroupAddress)groupFolder.get(props[i])).toInteger());
    }
    
    SortUtil.sort(keys, groups, true);
    // The primary address is always shown first, ahead of the sorted addresses.
    displayList.addItem(groupFolder.getPrimaryGroupAddress());
    for(int i=0; i<groups.length; ++i)
      displayList.addItem(groups[i]);
    
    relayout();
  }

  public static final UiLexicon lexicon = new UiLexicon(BGroupAddressFolderFE.class);
  static BImage addIcon = BImage.make("module://icons/x16/add.png");
  static BImage removeIcon = BImage.make("module://icons/x16/subtract.png");
  static BImage modifyIcon = BImage.make("module://icons/x16/badges/edit.png");

  BGroupAddressFolder groupFolder;
  BList displayList;
  BButton addButton;  
  BButton delButton; 
  BButton modButton;
  BScrollPane scrollPane;
  BConstrainedPane constrainedPane;

}
