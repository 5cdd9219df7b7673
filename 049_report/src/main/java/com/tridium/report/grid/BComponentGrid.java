/*
 * Builds a report grid from component rows and columns. Each row supplies one or more source ords,
 * and each column supplies an ord to append to every source. The resulting ords are laid out
 * row-major in one flat array and resolved in a single batch, so the model finds a cell at index
 * row times column count plus column. Resolved components are leased unless the context asks to
 * skip it. The class also routes additions, removals and some framework callbacks through
 * GridCompUtil while the component is running.
 */
package com.tridium.report.grid;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.nav.BINavNode;
import javax.baja.report.BReportService;
import javax.baja.report.grid.BGrid;
import javax.baja.report.grid.GridModel;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/**
 * Report grid support for ORDs in components.
 */

public class BComponentGrid extends BGrid implements BIComponentGrid
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
  
  /**
   * Base ord used for each row in the grid.
   */
  public BOrd getTemplate() { return (BOrd)get(template); }
  public void setTemplate(BOrd v) { set(template, v, null); }
  public static final Property template = newProperty(0,BOrd.NULL,null);
 
  /**
   * Query ord used to evaluate the contents of rows.
   */
  public BOrd getQuery() { return (BOrd)get(query); }
  public void setQuery(BOrd v) { set(query, v, null); }
  public static final Property query = newProperty(0,BOrd.NULL,null);

  
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BComponentGrid.class);
  
////////////////////////////////////////////////////////////////
// 
////////////////////////////////////////////////////////////////
   
  public GridModel resolve(BObject base, Context cx)
  {
    // Delegates to the static form so any BIComponentGrid, not only this class, can share the same
    // resolution.
    return resolve(this, base, cx);
  }
 
  public static GridModel resolve(BIComponentGrid compGrid, BObject base, Context cx)
  {
    ArrayList names = new ArrayList();
    ArrayList formats = new ArrayList();
    ArrayList sources = new ArrayList();

    BCompGridRow[] rows = compGrid.getRows();
    BCompGridColumn[] cols = compGrid.getColumns();

    for (int i=0; i<cols.length; i++)
    {
      names.add(cols[i].getDisplayName());
      formats.add(cols[i].getFormat());
    }

    for (int i=0; i<rows.length; i++)
    {
      // A single row may expand to several ords, and each one becomes its own grid row.
      BOrd[] arr = rows[i].getOrds(base, cx);
      for (int j=0; j<arr.length; j++)
        sources.add(arr[j]);
    }

    // When the base is a nav node, its session-relative nav ord is prefixed to every source.
    // Otherwise the sources are used as they are.
    BOrd baseOrd = base instanceof BINavNode ?
      ((BINavNode)base).getNavOrd().relativizeToSession() : BOrd.NULL;

    // The array is filled source by source and column by column. With 2 sources and 3 columns it
    // holds 6 ords, and source 1, column 2 sits at index 1*3+2 = 5, the same index getTargetAt
    // computes.
    BOrd[] ords = new BOrd[sources.size() * cols.length];
    for (int i=0, z=0; i<sources.size(); i++)
    {
      BOrd source = (BOrd)sources.get(i);
      if (!baseOrd.isNull())
        source = BOrd.make(baseOrd, source).normalize();
      for (int j=0; j<cols.length; j++)
        ords[z++] = BOrd.make(source, cols[j].getOrd()).normalize();    
    }

    Model model = new Model();
    model.names = (String[])names.toArray(new String[names.size()]);
    model.formats = (BFormat[])formats.toArray(new BFormat[formats.size()]);

    BatchResolve br = new BatchResolve(ords);
    try {
      model.targets = br.resolve(base, cx).getTargets();
      
      // Leasing runs when there is no context, or when the context lacks a TRUE SKIP_LEASE facet.
      // Non-component targets are skipped.
      if (cx == null ||  ! BBoolean.TRUE.equals(cx.getFacet(SKIP_LEASE)))
      {
        List compList = new LinkedList();
        for (int i = 0; i < model.targets.length; i++)
        {
          BObject obj = model.targets[i].get();
          if (obj instanceof BComponent) compList.add(obj);
        }
        BComponent[] comps = (BComponent[]) compList.toArray(new BComponent[compList.size()]);
        BComponent.lease(comps, 1, 3000);
      }
      
      if (BReportService.log.isLoggable(Level.FINE))
      {
    	  BReportService.log.fine("BComponentGrid values resolved as follows: ");
    	  for (int i=0; i < model.targets.length; i++)
    		  BReportService.log.fine(model.targets[i].toString());
      }
    }
    catch (UnresolvedException e)
    {
    	if (BReportService.log.isLoggable(Level.FINE))
    	    BReportService.log.fine("BComponent Grid Values failed to resolve: " + e.getMessage());
      // On partial failure each index keeps its resolved target or gets null, so the row-major
      // layout still holds.
      model.targets = new OrdTarget[ords.length];
      for (int i=model.targets.length; --i>=0; )
        model.targets[i] =  br.isResolved(i) ? br.getTarget(i) : null;
    }
    return model;
  }

  private static final class Model extends GridModel
  {
    private String[] names;
    private BFormat[] formats;
    private OrdTarget[] targets;

    public int getRowCount()
    {
      if (targets.length == 0)  return 0;
      if (names.length   == 0)  return 0;
      // The row count is the number of targets divided by the number of columns, so 6 targets and
      // 3 columns give 2 rows. No columns gives zero rows.
      return targets.length / names.length;
    }

    public int getColumnCount()
    {
      return names.length;
    }

    public String getColumnName(int col)
    {
      return names[col];
    }

    public BFormat getColumnFormat(int col)
    {
      return formats[col];
    }

    public OrdTarget getTargetAt(int row, int col)
    {
      // Reverses the row-major layout used when the ords were built.
      int i = row * names.length + col;
      return targets[i];
    }

    public BObject getObjectAt(int row, int col)
    {
      OrdTarget target = getTargetAt(row, col);
      // Cells whose ord did not resolve give null.
      return target == null ? null : target.get();
    }
  }

  /**
   * Code 11 runs one GridCompUtil hook on all rows and columns. Code 3 runs another on the given
   * property, but only while the component is running. The call then always goes on to the
   * superclass.
   */
  public final Object fw(int x, Object prop, Object arg1, Object arg2, Object arg3)
  {
    if (x == 11)
    {
      GridCompUtil.addOperatorFlagToAllRowsAndColumns(this);
    }
    else if ((isRunning()) && (x == 3))
    {
      GridCompUtil.addOperatorSlotFlagIfRowOrColumn(this, (Property)prop);
    }

    return super.fw(x, prop, arg1, arg2, arg3);
  }

  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    // Checks apply only while running, so adding slots before start is never checked here.
    if (isRunning()) GridCompUtil.checkModifyPermissionsIfRowOrColumn(this, value, cx);
  }

  public void checkRemove(Property property, Context cx)
  {
    // The value currently in the slot is checked, since only the property is passed in.
    if (isRunning()) GridCompUtil.checkModifyPermissionsIfRowOrColumn(this, get(property), cx);
  }
  /**
   * {@inheritDoc}
   */
  public AgentList getAgents(Context cx)
  {
    return GridCompUtil.reorderAgents(super.getAgents(cx));
  }
  
  /**
   * {@inheritDoc}
   */
  public BIcon getIcon()
  {
    return icon;
  }

  private static final BIcon icon = BIcon.make("module://report/icons/componentGrid.png");

  /**
   * Context facet key. When set to TRUE, resolve does not lease the resolved components.
   */
  public final static String SKIP_LEASE = "skipSynchronousLease";
}
