/*
 * Shows the categories as a one-column table of checkable rows and turns the checked rows back
 * into a category mask. load builds the rows from Category.load, taking each row's checked state
 * from the given mask and its trump state from the trump mask. Clicks handled by the Controller
 * toggle checks and mark the plugin modified, and save gathers the checked positions into a new
 * mask. Slot 0 of the rows array is never filled, so the Model, Controller and Renderer all map
 * table row r to rows[r+1]. In trump mode the list is read-only, paints the trump flags in gray
 * and refuses to save.
 */
package com.tridium.workbench.category;

import javax.baja.category.BCategoryMask;
import javax.baja.category.BCategoryService;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbPlugin;
import javax.baja.workbench.BWbShell;

/**
 * BCategoryCheckList
 */
public class BCategoryCheckList
  extends BWbPlugin
{ 

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategoryCheckList.class);      
  
////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BCategoryCheckList()
  {        
    table = new BTable(new Model(), new Controller());  
    table.setCellRenderer(new Renderer());
    table.setOptionsButtonVisible(false);    
    setContent(table);
  }   
   
////////////////////////////////////////////////////////////////
// API
////////////////////////////////////////////////////////////////
  
  public boolean isTrump() { return trump; }
     
  /**
   * Only changes which flag the Renderer paints and whether clicks toggle; the rows' selected
   * flags are kept, so leaving trump mode shows the earlier checks again.
   */
  public void setTrump(boolean trump)
  {
    this.trump = trump;
    repaint();
  }
  
  /**
   * Starts at 1 because slot 0 holds no row, and does not mark the plugin modified, so callers
   * must do that themselves.
   */
  public void selectAll() 
  { 
    for(int i=1; i<rows.length; ++i)
      rows[i].selected = true;
    repaint(); 
  }
  
  public void deselectAll() 
  { 
    for(int i=1; i<rows.length; ++i)
      rows[i].selected = false;
    repaint(); 
  }
  
////////////////////////////////////////////////////////////////
// Load/Save
////////////////////////////////////////////////////////////////
  
  public void load(BWbShell shell, BCategoryMask mask, BCategoryMask trumpMask)
  {    
    this.mask = mask;
    this.trumpMask = trumpMask;
    
    // rows is sized to match result.categories but only positions from 1 up are filled, so rows[0]
    // stays null.
    Category.Result result = Category.load(shell, mask.size()+1);
    Row[] rows = new Row[result.categories.length];
    for(int i=1; i<rows.length; ++i)
      rows[i] = new Row(this, result.categories[i]);
      
    // The fields are replaced only once every row is built, and relayout lets the table pick up
    // the new row count.
    this.rows = rows;
    this.service = result.service;
    table.relayout();    
  }
  
  public BCategoryMask save()
  {
    // In trump mode the checks on screen come from the trump mask rather than the user's
    // selection, so saving them is refused.
    if (trump)
      throw new IllegalStateException("Cannot call save() in trump model");
    
    // Two passes: count the checked rows to size the array, then record their positions. The
    // position i in rows goes into the mask, not Row.index; with rows 1 to 4 and rows 2 and 4
    // checked, indices becomes {2, 4}.
    int numsel = 0;
    for(int i=1; i<rows.length; ++i)
      if (rows[i].selected) numsel++;
      
    int pos=0;
    int[] indices = new int[numsel];
    for(int i=1; i<rows.length; ++i)
      if (rows[i].selected) indices[pos++] = i;
    
    clearModified();
    return BCategoryMask.make(indices);
  }
  
////////////////////////////////////////////////////////////////
// Model
////////////////////////////////////////////////////////////////

  class Model extends TableModel
  {
    /**
     * Slot 0 is excluded, so the initial one-slot array gives an empty table until load runs.
     */
    public int getRowCount()    { return rows.length-1; }
    public int getColumnCount() { return 1; }
    
    public String getColumnName(int col) { return lexCategories; }
  
    public Object getSubject(int row) { return rows[row+1]; }
  
    public Object getValueAt(int row, int col)
    {
      return rows[row+1].display;
    }
  }

////////////////////////////////////////////////////////////////
// Controller
////////////////////////////////////////////////////////////////

  class Controller extends TableController
  {
    protected void cellReleased(BMouseEvent event, int r, int c)
    {      
      if (trump) return;
      
      // Releases that trigger a popup are ignored, so a context-menu click does not also flip the
      // check.
      if (!event.isPopupTrigger())
      {                
        Row row = rows[r+1];
        row.selected = !row.selected;
        setModified();
        repaint();
      }
    }
  }
  
////////////////////////////////////////////////////////////////
// Renderer
////////////////////////////////////////////////////////////////

  class Renderer extends TableCellRenderer
  {
    public BBrush getForeground(Cell cell) 
    { 
      if (trump) return trumpForeground;
      return super.getForeground(cell);
    }
    
    /**
     * Selection colours reuse the normal ones, so a selected table row looks like the others and
     * only the check image shows state.
     */
    public BBrush getSelectionForeground(Cell cell)  { return getForeground(cell); }
    public BBrush getSelectionBackground(Cell cell)  { return getBackground(cell); }
               
    /**
     * The inset leaves room to the left of the text for the check image drawn in paintCell.
     */
    public double getPreferredCellWidth(Cell cell)
    {
      return inset + super.getPreferredCellWidth(cell);
    }
    
    public void paintCell(Graphics g, Cell cell)
    {
      paintCellBackground(g, cell);      
    
      // The text is shifted right by the inset and the shift undone before the image is drawn, so
      // the check sits at x=2 inside that gap.
      g.translate(inset, 0);
      super.paintCell(g, cell);
      g.translate(-inset, 0);
            
      Row row = rows[cell.row+1];
      boolean sel = trump ? row.trump : row.selected;
      if (sel)
        g.drawImage(check, 2, 0);
    }
  }

////////////////////////////////////////////////////////////////
// Row
////////////////////////////////////////////////////////////////

  static class Row
  {
    Row(BCategoryCheckList list, Category cat)
    {
      this.index   = cat.index;
      this.display = cat.display;
      // A category with index 0 keeps both flags false instead of reading the masks.
      if (index > 0)
      {
        selected = list.mask.get(index);
        trump    = list.trumpMask.get(index);
      }
    }
    
    int     index;
    String  display;
    boolean selected;
    boolean trump;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  static final Lexicon lex = Lexicon.make(BCategoryCheckList.class);
  static final String lexCategories = lex.getText("Categories");
  static final BImage check = BImage.make("module://icons/x16/check.png");
  static final int inset = 20;
  static final BBrush trumpForeground = BColor.gray.toBrush();  

  BTable table;
  boolean trump;
  BCategoryMask mask;
  BCategoryMask trumpMask;
  /**
   * One empty slot makes rows.length-1 equal zero, so the Model reports no rows before load.
   */
  Row[] rows = new Row[1]; 
  /**
   * Set by load and null until then; the category sheet's go-to-service command reads it.
   */
  BCategoryService service;
}
