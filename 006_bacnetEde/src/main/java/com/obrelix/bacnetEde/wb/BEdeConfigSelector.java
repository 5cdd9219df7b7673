/*
 * Panel for picking an EDE configuration: the top row holds a label, a drop-down of the service's
 * BEdeConfig children and an Add button, and the bottom shows the selected config in a read-only
 * BEdeConfigFE. Changing the drop-down fires updateSelection, which loads the chosen config into
 * that editor. Add opens a dialog with a fresh config, stores the result in the service under a
 * unique slot name, and then lists and selects it.
 */
package com.obrelix.bacnetEde.wb;

import com.obrelix.bacnetEde.BEdeConfig;

import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BListDropDown;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BConstrainedPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;

@NiagaraType
@NiagaraAction(name="updateSelection")
public class BEdeConfigSelector extends BEdgePane{

	public static final Action updateSelection = newAction(0, null);
	public void updateSelection(){invoke(updateSelection, null, null);}

	public Type getType(){ return TYPE; }
	public static final Type TYPE = Sys.loadType(BEdeConfigSelector.class);
	
	public BEdeConfigSelector(){ buildUI(); }
	
	/**
	 * Within this class the list is filled once here, so later entries arrive only through the Add
	 * command.
	 */
	public void buildUI(){
		BGridPane pane = new BGridPane(3);
		pane.add(null, new BLabel(LBL_CONFIG_ID));
		
		BConstrainedPane listContainer = new BConstrainedPane(configList);
		// Setting a minimum width keeps the drop-down visible even when it holds no items.
		listContainer.setMinWidth(50d);
		
		pane.add(null, listContainer);
		pane.add(null, new BButton(new CmdNewConfig(this)));
		setTop(pane);
		
		BWbEdeService service = BWbEdeService.getService();
		BEdeConfig[] configs = service.getChildren(BEdeConfig.class);
		for(BEdeConfig config : configs){
			ListItem item = new ListItem(config);
			configList.getList().addItem(item);
		}
		linkTo(configList, BListDropDown.valueModified, updateSelection);
		// Called once directly because linking alone would not display the first selection. It
		// does nothing when the list is empty.
		doUpdateSelection();

		// Read-only, so this panel only displays configurations and never saves them.
		configFE.setReadonly(true);
		BBorderPane border = new BBorderPane(configFE, BBorder.solid);
		setBottom(border);
	}
	
	/**
	 * Returns null when nothing is selected, for example when the service has no configurations.
	 */
	public BEdeConfig getSelectedConfig(){
		ListItem selectedItem = (ListItem) configList.getSelectedItem();
		if(null != selectedItem){ return selectedItem.config; }
		return null;
	}
	
	/**
	 * relayout is needed because the loaded values can change the editor's preferred size.
	 */
	public void doUpdateSelection(){
		ListItem selectedItem = (ListItem) configList.getSelectedItem();
		if(null != selectedItem){
			configFE.loadValue(selectedItem.config);
			relayout();
		}
	}
	
	private class CmdNewConfig extends Command{
		/** Create a Command with a descriptive label. */
		public CmdNewConfig(BWidget owner){ super(owner, "Add"); }
		
		/** Open a dialog to edit a new configuration and add it to the service and the list. */
		public CommandArtifact doInvoke() throws Exception{
			BEdeConfig bo = new BEdeConfig();
			BEdeConfigFE boFe = new BEdeConfigFE();
			boFe.loadValue(bo, null);
			
			// 3 = OK/Cancel buttons, 1 = OK pressed
			int result = BDialog.open(getOwner(), "EDE Configuration", boFe, BDialog.OK_CANCEL);
			if(result == BDialog.OK){
				bo = (BEdeConfig)boFe.saveValue();
				BWbEdeService service = BWbEdeService.getService();
				String configName = bo.getConfigName();
				String name = SlotPath.escape(configName);
				// A taken name gets the first free suffix "(1)", "(2)", ..., in the config too, so the
				// name read back from the configurations file is the slot's name.
				for(int i = 1; service.getSlot(name) != null; i++){
					bo.setConfigName(configName + "(" + i + ")");
					name = SlotPath.escape(bo.getConfigName());
				}
				service.add(name, bo);
				
				ListItem item = new ListItem(bo);
				configList.getList().addItem(item);
				configList.setSelectedItem(item);
			}
			
			return null;
		}
		
	}
	
	/**
	 * Wraps a config for the drop-down. The display text comes from toString and is captured when
	 * the item is built, so a later rename of the config does not change the label.
	 */
	private class ListItem {
		String name;
		BEdeConfig config;
		
		public ListItem (BEdeConfig c){
			name = c.getConfigName();
			config = c;
		}
		
		public String toString(){ return name; }
	}

	
	private static final Lexicon lex = Lexicon.make(BEdeConfigSelector.class);
    
    private static final String LBL_CONFIG_ID = lex.getText("edeconfig.labels.selectionlist");
    
    private BEdeConfigFE configFE = new BEdeConfigFE();
    private BListDropDown configList = new BListDropDown();
}
