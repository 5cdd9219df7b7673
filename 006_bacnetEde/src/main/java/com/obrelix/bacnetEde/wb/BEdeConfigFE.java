/*
 * Field editor for an EDE configuration object, with one ord editor for each of the three file
 * paths (EDE, units, state texts) plus text fields for the delimiter and the config name.
 * doLoadValue copies the config's values into these widgets and doSaveValue writes them back into
 * the same object, filling in a name when the name field is left empty. Edits to any widget are
 * linked to setModified. Focusing the name field fires checkName, which adds a numeric suffix when
 * a child of the same name already exists in the EDE service.
 */
package com.obrelix.bacnetEde.wb;

import com.tridium.workbench.fieldeditors.BOrdFE;
import com.obrelix.bacnetEde.BEdeConfig;

import javax.baja.file.BIFile;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.BTextField;
import javax.baja.ui.pane.BGridPane;
import javax.baja.util.Lexicon;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;

@NiagaraType(agent=@AgentOn(types="bacnetEDE:EdeConfig"))
@NiagaraAction(name="checkName")
public class BEdeConfigFE extends BWbFieldEditor{

	public static final Action checkName = newAction(0, null);
	public void checkName() { invoke(checkName, null, null); }
	
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BEdeConfigFE.class);
	
	public BEdeConfigFE(){ buildUI();}
	
	/**
	 * Each label is followed by its editor, so the two-column grid pairs every label with its
	 * field on one row.
	 */
	private void buildUI(){
		BGridPane main = new BGridPane(2);
		main.setColorRows(true);
		main.setColumnGap(10);
		main.setRowGap(10);

		// Before any value is loaded, all three ord editors start at the `file:^` ord, and the
		// facets name baja:IFile as the target type for each of them.
		stateTextsFileOrdFE.loadValue(BOrd.make(FILE_ORD), TARGET_FACETS);
		edeFileOrdFE.loadValue(BOrd.make(FILE_ORD), TARGET_FACETS);
		unitsFileOrdFE.loadValue(BOrd.make(FILE_ORD), TARGET_FACETS);
		
		main.add(null, new BLabel(LBL_NAME));
		main.add(null, configNameFE);
		main.add(null, new BLabel(LBL_EDE));
		main.add(null, edeFileOrdFE);
		main.add(null, new BLabel(LBL_UNITS));
		main.add(null, unitsFileOrdFE);
		main.add(null, new BLabel(LBL_STATETXT));
		main.add(null, stateTextsFileOrdFE);
		main.add(null, new BLabel(LBL_DELIMITER));
		main.add(null, delimiterFE);
		
		// Wiring every widget's modify event to setModified lets the framework know the editor is
		// dirty and needs a save.
		linkTo(edeFileOrdFE, BOrdFE.pluginModified, setModified);
		linkTo(unitsFileOrdFE, BOrdFE.pluginModified, setModified);
		linkTo(stateTextsFileOrdFE, BOrdFE.pluginModified, setModified);
		linkTo(delimiterFE, BTextField.textModified, setModified);
		linkTo(configNameFE, BTextField.textModified, setModified);
		// checkName runs doCheckName through the action, so the name is checked on a focus event
		// rather than on every keystroke.
		linkTo(configNameFE, BTextField.focusEvent, checkName);
		
		setContent(main);
	}
	
	protected void doLoadValue(BObject value, Context context) throws Exception {
		BEdeConfig config = (BEdeConfig) value;
		
		BOrd stateTextsPath = config.getStateTextsPath();
		BOrd edePath = config.getEdePath();
		BOrd unitsPath = config.getUnitsPath();
		String delimiter = config.getDelimiter();
		String configName = config.getConfigName();
		
		stateTextsFileOrdFE.loadValue(stateTextsPath, TARGET_FACETS);
		edeFileOrdFE.loadValue(edePath, TARGET_FACETS);
		unitsFileOrdFE.loadValue(unitsPath, TARGET_FACETS);
		delimiterFE.setText(delimiter);
		configNameFE.setText(configName);

	}
	
	/**
	 * Mutates and returns the object passed in rather than a copy, so the caller's config reflects
	 * the edits at once.
	 */
	protected BObject doSaveValue(BObject value, Context cx) throws Exception {

		BEdeConfig config = (BEdeConfig)value;
		
		BOrd stateTextsOrd = (BOrd) stateTextsFileOrdFE.saveValue();
		BOrd edeOrd = (BOrd) edeFileOrdFE.saveValue();
		BOrd unitsOrd = (BOrd) unitsFileOrdFE.saveValue();
		String delimiter = delimiterFE.getText();
		String configName = configNameFE.getText();
		// An empty name falls back to the EDE file's name, or to "EDEConfig" when no file can be
		// resolved.
		if(configName == null || configName.equals(""))
			configName = makeDefaultName(edeOrd);
		
		config.setStateTextsPath(stateTextsOrd);
		config.setEdePath(edeOrd);
		config.setUnitsPath(unitsOrd);
		config.setDelimiter(delimiter);
		config.setConfigName(configName);
		
		return config;
	}
	
	protected void doSetReadonly(boolean readonly) {
		configNameFE.setEnabled(!readonly);
		stateTextsFileOrdFE.setEnabled(!readonly);
		unitsFileOrdFE.setEnabled(!readonly);
		edeFileOrdFE.setEnabled(!readonly);
		delimiterFE.setEnabled(!readonly);
	}
	
	/**
	 * A null or default ord, or any failure while resolving the ord or casting the result to a
	 * file, gives DEF_CONFIG_NAME instead of an exception.
	 */
	private String makeDefaultName(BOrd edeOrd){
		if(null == edeOrd || edeOrd == BOrd.DEFAULT ){
			return DEF_CONFIG_NAME;
		}else{
			try {
				BIFile file = (BIFile) edeOrd.get();
				return file.getFileName();
			} catch (Exception e) {
				return DEF_CONFIG_NAME;
			}
			
		}
	}
	
	/**
	 * The lookup uses the slot-escaped name. If "AHU" is taken but "AHU(1)" is free, the field
	 * becomes "AHU(1)". If "AHU(1)" through "AHU(99)" are all taken, the text is left unchanged.
	 */
	public void doCheckName(){
		String text = configNameFE.getText();
		if(null != service.get(SlotPath.escape(text))){
			for(int i = 1; i < 100; i++){
				String newText = text + "(" + i +")";
				if(null == service.get(SlotPath.escape(newText))){
					configNameFE.setText(newText);
					return;
				}
			}
		}
	}

	private static final Lexicon lex = Lexicon.make(BEdeConfigFE.class);
    private static final BFacets TARGET_FACETS = BFacets.make("targetType", "baja:IFile");
    
    private static final String LBL_NAME = lex.getText("edeconfig.labels.configname");
    private static final String LBL_STATETXT = lex.getText("edeconfig.labels.statetxt");
    private static final String LBL_EDE = lex.getText("edeconfig.labels.ede");
    private static final String LBL_UNITS = lex.getText("edeconfig.labels.units");
	private static final String LBL_DELIMITER = lex.getText("edeconfig.labels.delimiter");

	private static final String DEF_CONFIG_NAME = "EDEConfig";
	
	private static final String FILE_ORD = "file:^";
    
    private BOrdFE stateTextsFileOrdFE = new BOrdFE();
    private BOrdFE edeFileOrdFE = new BOrdFE();
    private BOrdFE unitsFileOrdFE = new BOrdFE();
    private BTextField delimiterFE = new BTextField(",", 1);
    private BTextField configNameFE = new BTextField("", 30);
    
    private BWbEdeService service = BWbEdeService.getService();
}
