/*
 * Manager view that lists BCategory components in a table with index, name, status and fault cause
 * columns. Its Controller extends the new-item prompt so each category being created gets a
 * default name and an index just above the highest index already in the table.
 */
package com.tridium.workbench.category;

import javax.baja.category.BAbstractCategory;
import javax.baja.category.BCategory;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEdit;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BCategoryManager
  extends BAbstractManager
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCategoryManager.class);     
       
////////////////////////////////////////////////////////////////
// Construction
////////////////////////////////////////////////////////////////

  protected MgrController makeController() { return new Controller(this); }
  
  class Controller extends MgrController
  {
    Controller(BCategoryManager mgr) { super(mgr); }
    
    /**
     * Indices continue from the current maximum: with categories up to index 3 and two rows being
     * added, they become Category4 with index 4 and Category5 with index 5. A cancelled prompt
     * yields null, which is passed straight back.
     */
    public MgrEdit promptForNew(Context cx) throws Exception
    {      
      MgrEdit edit = super.promptForNew(cx);
      if (edit == null) return null;
      
      int maxIndex = findMaxIndex();
      for(int i=0; i<edit.getRowCount(); ++i)
      {
        MgrEditRow row = edit.getRow(i);
        int index = (maxIndex+i) + 1;
        row.setDefaultName("Category" + index);
        row.setCell(colIndex, BInteger.make(index));        
      }
      return edit;
    }
    
    /**
     * Returns 0 for an empty table, so the first new category gets index 1. The cast relies on the
     * Model including only BCategory rows.
     */
    int findMaxIndex() { 
      int max = 0;
      BComponent[] cats = getModel().getTable().getComponentModel().getRows();
      for(int i=0; i<cats.length; ++i)
      {
        BCategory category = (BCategory)cats[i];
        max = Math.max(max, category.getIndex());
      }
      return max;
    }
  }

  protected MgrModel makeModel() { return new Model(this); }
    
  class Model extends MgrModel
  {
    Model(BCategoryManager mgr) { super(mgr); }
    
    protected String makeTableTitle() { return TYPE.getDisplayName(null); }     
    
    protected MgrColumn[] makeColumns() { return cols; } 
    
    public Type[] getIncludeTypes()
    {
      return new Type[] { BCategory.TYPE };
    }     
    
    public MgrTypeInfo[] getNewTypes()
    {
      return new MgrTypeInfo[] { MgrTypeInfo.make( new BCategory() ) };
    }     
  }   

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
     
  MgrColumn colIndex        = new MgrColumn.Prop(BCategory.index, 1);
  MgrColumn colName         = new MgrColumn.Name();
  MgrColumn colStatus       = new MgrColumn.Prop(BAbstractCategory.status, 0);
  MgrColumn colFaultCause   = new MgrColumn.Prop(BAbstractCategory.faultCause, 0);
  /**
   * This array order is the table's column order; colIndex is also used by the Controller to fill
   * in each new row's index.
   */
  protected MgrColumn[] cols = new MgrColumn[] { colIndex, colName, colStatus, colFaultCause };
}
