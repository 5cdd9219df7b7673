/*
 * Edits a facet key as a string in a text drop-down whose list offers keys read from a
 * facetKeys.properties file in the defaults folder under the Niagara home. doLoadValue sets the
 * editor text, installs a color-coding renderer, refills the list in sorted order, restores the
 * readonly state and relinks the modified events. doSaveValue returns the editor text as a
 * BString. The properties are loaded once into a static cache that all instances share.
 */
package com.tridium.workbench.fieldeditors.facets;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import javax.baja.file.BFileSystem;
import javax.baja.gx.BBrush;
import javax.baja.gx.Graphics;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDropDown;
import javax.baja.ui.text.BTextEditor;
import javax.baja.ui.text.BTextEditorOptions;
import javax.baja.ui.text.Segment;
import javax.baja.ui.text.TextRenderer;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.celleditor.BTextDropDownCE;

/**
 * I edit a facet key as text, offering the
 * predefined facet keys in a drop down list.
 */

public class BFacetsKeyCE 
  extends BTextDropDownCE 
{             
  public Type getType() { return TYPE; }
  
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    super.doLoadValue(value, cx);
    
    // make sure we don't inherit any rogue handlers
    remove("linkMod");
    // The links are removed by name before linkTo adds them again at the end, so repeated loads do
    // not stack duplicate links.
    remove("linkText");
        
    // The editor shows the value's toString.
    getTextDropDown().getEditor().setText(value.toString());
  
    // enable syntax highlighting 
    getTextDropDown().getEditor().setRenderer(new TextRenderer() 
    { 
      public void paintBackground(Graphics g) { }
      // Each text segment is colored by the editor options' color coding, and the empty
      // paintBackground draws no background.
      public BBrush getForeground(Segment seg) 
      { 
        return BTextEditorOptions.make().getColorCoding().getColor(seg).toBrush(); 
      }
    });
    
    // get list of valid facet keys    
    getTextDropDown().getList().removeAllItems();
    // Only the property keys are used, and their values are ignored; the keys are sorted before
    // they are added to the list.
    Properties props = getPredefinedKeys();
    String[] keys = (String[])props.keySet().toArray(new String[props.size()]);
    SortUtil.sort(keys);
    for (int i=0; i<keys.length; i++) 
      getTextDropDown().getList().addItem(keys[i]);

    // reapply the readonly state
    doSetReadonly(isReadonly());

    // link for modified notification
    linkTo("linkMod",  getTextDropDown(),          BDropDown.valueModified, dropDownModified);
    linkTo("linkText", getTextDropDown().getEditor(), BTextEditor.textModified, textModified);        
  }
  
  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    // Any typed text is saved, whether or not it appears in the drop-down list.
    return BString.make(getTextDropDown().getEditor().getText());
  }
  
  public static Properties getPredefinedKeys()
  {
    // The first call loads the file, and later calls return the same cached object.
    if (predefinedKeys == null)
    {
      predefinedKeys = new Properties();

      try
      { 
        // read in key set from niagara defaults folder
        File file; 
        // The path is the Niagara home followed by defaults/workbench/facetKeys.properties, built
        // with the platform separator.
        file = new File(Sys.getNiagaraHome(), "defaults" + File.separator + "workbench" + File.separator + "facetKeys.properties"); 
        BFileSystem.INSTANCE.makeFile(BFileSystem.INSTANCE.localFileToPath(file));
        
        FileInputStream in = new FileInputStream(file); 
        try
        {
          predefinedKeys.load(in); 
        }
        finally
        {
          // Closing in finally releases the stream even when load throws.
          in.close(); 
        }
      }
      catch(Exception e) 
      { 
        // A failure is only printed, so the cached Properties stays empty or partly filled and is
        // not reloaded.
        e.printStackTrace(); 
      }
    }
    return predefinedKeys;
  }
  
  /**
   * Static, so every editor instance shares the one key set.
   */
  private static Properties predefinedKeys;
  
  public static final Type TYPE = Sys.loadType(BFacetsKeyCE.class);
}
