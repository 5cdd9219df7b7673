/*
 * Workbench view that edits the category mask of a categorizable object through a
 * BCategoryCheckList, with an inherit toggle, select and deselect buttons and a link to the
 * category service. doLoadValue fills the list from the object's own mask, or, when that is null,
 * from the inherited applied mask shown read-only. doSaveValue writes the result back. The inherit
 * toggle drives the list's trump mode, and the list's modified event is linked to this view's
 * setModified. Virtual components are saved by rewriting the category service's ord map instead of
 * setting a mask on the component.
 */
package com.tridium.workbench.category;

import com.tridium.ui.theme.Theme;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.baja.category.BCategoryMask;
import javax.baja.category.BCategoryService;
import javax.baja.category.BICategorizable;
import javax.baja.category.BOrdToCategoryMap;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.virtual.BVirtualComponent;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.view.BWbComponentView;

/**
 * BCategorySheet
 */
public class BCategorySheet
  extends BWbComponentView
{ 

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategorySheet.class);      
  
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BCategorySheet()
  {
    this.autoRegisterForComponentEvents = false;  // modified state comes from the list instead
        
  // check list
    this.list = new BCategoryCheckList();
    // Without this link, clicks in the list would not mark the view modified.
    this.linkTo(list, pluginModified, setModified);
  
  // right column
    BCheckBox box = new BCheckBox(inherit);
    box.setFont(Theme.widget().getBoldText());
    
    BGridPane right = new BGridPane(0);
    right.setValign(BValign.top);
    right.setColumnAlign(BHalign.fill);
    right.add("a", box);
    right.add("b", new BButton(selectAll));
    right.add("c", new BButton(deselectAll));
    right.add("d", new BButton(gotoService));
        
  // bottom buttons
    BGridPane bottom = new BGridPane(3);
    bottom.setUniformColumnWidth(true);
    bottom.setColumnAlign(BHalign.fill);
    bottom.add("refresh", refresh); 
    bottom.add("save", save); 
    
  // pane
    BEdgePane pane = new BEdgePane();
    pane.setCenter(list);
    pane.setRight(right);
    pane.setBottom(bottom);
    setContent(new BTitlePane("Category Sheet", pane));
  }
  
////////////////////////////////////////////////////////////////
// View Lifecycle
////////////////////////////////////////////////////////////////

  public void doLoadValue(BObject obj, Context cx)
  { 
    // init proper refresh/save buttons
    BWbShell shell = getWbShell();
    if (shell != null)
    {
      // The refresh and save buttons take the shell's own commands; with no shell both are
      // disabled instead.
      refresh.setCommand(shell.getRefreshCommand(), true, true);
      save.setCommand(shell.getSaveCommand(), true, true);
    }
    else 
    {
      refresh.setEnabled(false);
      save.setEnabled(false);
    }
      
    // load
    this.categorizable = (BICategorizable)obj;
    BCategoryMask mask = categorizable.getCategoryMask();
    BCategoryMask applied = categorizable.getAppliedCategoryMask();
    
    // For a nav node the parent's applied mask replaces the object's own applied mask as the
    // inherited value.
    if (categorizable instanceof BINavNode)
    {
      Object parent = ((BINavNode)obj).getNavParent();
      if (parent instanceof BICategorizable)
        applied = ((BICategorizable)parent).getAppliedCategoryMask();      
    }

    // A null mask means the object inherits: the toggle is checked, which puts the list in trump
    // mode, and the list is filled from the inherited mask so its checks start from what currently
    // applies.
    inherit.setSelected(mask.isNull());
    if (mask.isNull()) mask = applied;    
    list.load(shell, mask, applied);
  }  
  
  public BObject doSaveValue(BObject obj, Context cx)
    throws Exception
  {   
    BCategoryMask mask;
    // While inheriting, list.save is never reached, which matters because it throws when the list
    // is in trump mode.
    if (inherit.isSelected())
    {
      mask = BCategoryMask.NULL;
    }
    else
    {
      mask = list.save();
      // A null result from the list is refused with a message rather than saved.
      if (mask.isNull()) throw new CannotSaveException(lex.getText("category.mustBeInOne"));
    }    
    
    // The masks of virtual components are kept in the category service's ord map, keyed by the
    // component's categorizable ord made relative to the session.
    if (categorizable instanceof BVirtualComponent)
    {
      // lease BCategoryService from the shell's active station
      BCategoryService service = (BCategoryService)
        BOrd.make(getWbShell().getActiveOrd(),"service:baja:CategoryService").get();
      service.lease(1);
   
      // new ord-to-mask map
      BOrdToCategoryMap ordMap = service.getOrdMap();
      int len = ordMap.size();
      // Copying into a HashMap leaves one entry per ord, so the put below replaces any existing
      // entry. The rebuilt map follows HashMap iteration order, not the service's original order.
      Map<BOrd, BCategoryMask> map = new HashMap<BOrd, BCategoryMask>();
      for(int i=0; i<len; ++i)
        map.put(ordMap.getOrd(i), ordMap.getCategoryMask(i));

      // update map entry for our categorizable
      BOrd ord = ((BVirtualComponent)categorizable).getCategorizableOrd().relativizeToSession();
      // A null mask removes the entry, which leaves the component inheriting.
      if (mask == null || mask.isNull())
        map.remove(ord);
      else
        map.put(ord, mask);

      // write back to service
      Array<BOrd> ords = new Array<BOrd>(BOrd.class);
      Array<BCategoryMask> masks = new Array<BCategoryMask>(BCategoryMask.class);
      Iterator<BOrd> it = map.keySet().iterator();
      while(it.hasNext())
      {
        BOrd o = it.next();
        BCategoryMask m = map.get(o);
        // Entries with null masks are skipped, so the rebuilt map holds only explicit assignments.
        if (m != null && !m.isNull())
        {
          ords.add(o);
          masks.add(m);
        }
      }

      service.setOrdMap(BOrdToCategoryMap.make(ords.trim(), masks.trim()));
      service.update();
    }
    else
    {
      ((BComponent)categorizable).setCategoryMask(mask, cx);
    }
    
    return obj;
  }

  
////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////
    
  class InheritToggle extends ToggleCommand
  {    
    InheritToggle(BWidget owner)
    {
      super(owner, lex, "category.inherit");
    }
  
    /**
     * Each change to the toggle, including the one doLoadValue makes, switches the list's trump
     * mode and marks the view modified.
     */
    public void setSelected(boolean sel) 
    { 
      super.setSelected(sel);
      list.setTrump(sel);
      setModified();
    }
    
  } 
    
  class SelectAllCommand extends Command
  {    
    SelectAllCommand(BWidget owner)
    {
      super(owner, UiLexicon.bajaui().module, "commands.selectAll");
    }
    
    public CommandArtifact doInvoke() 
    { 
      // The list does not mark itself modified for bulk changes, so the command does it here.
      list.selectAll(); 
      setModified();
      return null;
    }
  }
    
  class DeselectAllCommand extends Command
  {    
    DeselectAllCommand(BWidget owner)
    {
      super(owner, UiLexicon.bajaui().module, "commands.deselectAll");
    }
    
    public CommandArtifact doInvoke() 
    { 
      list.deselectAll(); 
      setModified();
      return null;
    }
  }  
  
  class GotoServiceCommand extends Command
  {    
    GotoServiceCommand(BWidget owner)
    {
      super(owner, lex, "category.gotoService");
    }
    
    public CommandArtifact doInvoke() 
    {
      // The service is known only after the list has loaded; before that the command does nothing.
      if (list.service != null)
        getWbShell().hyperlink(list.service.getNavOrd());
      return null;
    }
  }      

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
                           
  static final Lexicon lex = Lexicon.make(BCategorySheet.class);
  
  BICategorizable categorizable;
  
  BCategoryCheckList list;
  
    InheritToggle inherit = new InheritToggle(this);
    Command selectAll = new SelectAllCommand(this);
    Command deselectAll = new DeselectAllCommand(this);
    Command gotoService = new GotoServiceCommand(this);
    
    BButton refresh = new BButton("Refresh");
    BButton save = new BButton("Save");
}
