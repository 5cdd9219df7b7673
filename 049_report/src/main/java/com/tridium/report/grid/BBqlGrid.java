/*
 * Builds a report grid from a BQL query ord. Each bql part is rewritten to select ordInSession as
 * an extra first column, and the query is resolved against the base (prefixed with the base's nav
 * ord when there is one). The rest of the result columns become the grid columns, each with a
 * "%column%" format. The ords in the first column are batch-resolved into one target per row, and
 * every cell in a row reads from that row's target.
 */
package com.tridium.report.grid;

import javax.baja.agent.AgentList;
import javax.baja.bql.BqlQuery;
import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Tables;
import javax.baja.naming.BOrd;
import javax.baja.naming.BatchResolve;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.nav.BINavNode;
import javax.baja.report.grid.BGrid;
import javax.baja.report.grid.GridModel;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

/** 
 * Report grid support for BQL queries.
 */

public class BBqlGrid extends BGrid
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////
  
  /**
   * BQL query Ord
   */
  public BOrd getQuery() { return (BOrd)get(query); }
  public void setQuery(BOrd v) { set(query,v,null); }
  public static final Property query = newProperty(0,BOrd.NULL,null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBqlGrid.class);

////////////////////////////////////////////////////////////////
// 
////////////////////////////////////////////////////////////////
  
  public GridModel resolve(BObject base, Context cx) {
    BOrd query = getQuery();
    // With no query the model has zero rows and zero columns. Its names and formats stay null, but
    // nothing reaches them because there are no columns.
    if (query.isNull()) {
      Model emptyModel = new Model();
      emptyModel.cols  = new String[0];
      emptyModel.targets  = new OrdTarget[0];
      return emptyModel;
    } 

    // add the ord to the query
    OrdQuery[] parts = query.parse();
    // Only bql parts change. "select name, out from x" becomes "select ordInSession,name, out from
    // x". "select *" is refused because the grid needs named columns to build its formats.
    for (int i=0; i<parts.length; i++) {
      if (!"bql".equals(parts[i].getScheme()))  continue;
      
      String body = parts[i].getBody();      
      if(body.startsWith("select *"))
     	 throw new IllegalArgumentException("You must explicitly specify columns for your query (do not use '*').");
     	  
      body = "select ordInSession," + body.substring("select ".length());
      parts[i] = BqlQuery.make(body);
    }
    query = BOrd.make(parts);
    
    // Prefixing the base's nav ord lets a query relative to the base resolve, and relativizing to
    // the session keeps the combined ord usable in the session.
    if (base instanceof BINavNode)
      query = BOrd.make(((BINavNode)base).getNavOrd(), query).normalize().relativizeToSession();

    // Slurping gives random access by row index, which the ord loop below needs.
    BIRandomAccessTable table = Tables.slurp((BITable)query.resolve(base).get());
    ColumnList cols = table.getColumns();

    Model model = new Model();
    model.cx = cx;
    // Table column 0 is the injected ordInSession, so table column i maps to model column i-1.
    // Three result columns give two grid columns.
    model.cols  = new String[cols.size() - 1];
    model.names = new String[model.cols.length];
    model.formats = new BFormat[model.cols.length];
    for (int i=1; i <cols.size(); i++)
    {
      model.cols[i-1] = cols.get(i).getName();  
      model.names[i-1] = cols.get(i).getDisplayName(cx);
      // Each format names its own column, so it pulls that field from the row's target object.
      model.formats[i-1] = BFormat.make("%" + cols.get(i).getName() + "%");
    }
    
    BOrd[] ords = new BOrd[table.size()];
    for (int i=0; i<table.size(); i++)
      ords[i] = BOrd.make(table.get(i).cell(cols.get(0)).toString());

    BatchResolve br = new BatchResolve(ords);
    try
    {
      // On a full resolve every row gets its target. On UnresolvedException the targets resolved
      // so far are kept by index, and failed rows get null.
      model.targets = br.resolve(base, cx).getTargets();
    }
    catch (UnresolvedException e)
    {
      model.targets = new OrdTarget[ords.length];
      for (int i=model.targets.length; --i>=0; )
        model.targets[i] =  br.isResolved(i) ? br.getTarget(i) : null;
    }
    return model;
  }
  
  /**
   * Holds one target per row, so getTargetAt ignores the column and the column formats pick out
   * the values.
   */
  private class Model extends GridModel
  {
    Context cx;
    String[] cols;
    String[] names;
    BFormat[] formats;
    OrdTarget[] targets;

    public int getRowCount() 
    {
      // A grid with no columns reports zero rows, even when the query returned some.
      if (targets.length == 0)  return 0;
      if (cols.length    == 0)  return 0;
      return targets.length;
    }

    public int getColumnCount() 
    {
      return cols.length;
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
      return targets[row];
    }

    /**
     * Rows whose ord failed to resolve give a null object instead of throwing.
     */
    public BObject getObjectAt(int row, int col)
    {
      OrdTarget target = getTargetAt(row, col);  
      return target == null ? null : target.get();
    }
  }

  public AgentList getAgents(Context cx)
  {
    // The inherited agent list goes through GridCompUtil.reorderAgents.
    return  GridCompUtil.reorderAgents(super.getAgents(cx));
  }

  /**
   * {@inheritDoc}
   */
  public BIcon getIcon()
  {
    return icon;
  }

  private static final BIcon icon = BIcon.make("module://report/icons/bqlGrid.png");
}
