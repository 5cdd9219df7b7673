/*
 * Base for learn views over Niagara stations. load stores the target and wraps its session in a
 * FoxSessionSupport, and the connect overloads open Fox sessions through it. bqlDiscover builds a
 * nav tree of networks, folders and devices for a query-builder dialog, runs the chosen BQL over
 * the station's point channel, and hands the result to updateTable. updateTable turns each row
 * into a flat Node whose cells Column.get reads by column position, with the icon taken from the
 * extra last column that getBqlProjection always appends. load must run first, since connect and
 * bqlDiscover use sessionSupport.
 */
package com.tridium.nd.ui;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.fox.sys.BLearnStation;
import com.tridium.nd.BNiagaraStation;
import com.tridium.nd.point.BPointChannel;
import com.tridium.workbench.bql.builder.BBqlQueryBuilder;

import java.util.ArrayList;

import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.gx.BImage;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.BStation;
import javax.baja.ui.BWidget;
import javax.baja.util.BTypeSpec;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;

/**
 * NiagaraLearn is the base class for learn trees for niagaraNet devices
 *
 */
public abstract class NiagaraLearn
  extends MgrLearn
{

  /**
   * Bit tested in Column.special; when set, Column.get returns the cell's string with SlotPath
   * escapes undone.
   */
  public static final int UNESCAPE = 0x01;


  public NiagaraLearn(BAbstractManager manager) { super(manager); }

  public BComponent getTarget() { return target; }

  protected BWidget makeJobBar() { return null; }

  public void load(BComponent target)
  {
    super.load(target);
    this.target = target;
    BISession session = target.getSession();
    // A non-Fox session still yields a FoxSessionSupport, built with a null session.
    if (session instanceof BFoxSession)
      sessionSupport = new FoxSessionSupport(getManager(), (BFoxSession)session);
    else
      sessionSupport = new FoxSessionSupport(getManager(), null);
  }

  ////////////////////////////////////////////////////////////////
  // Connect Helpers
  ////////////////////////////////////////////////////////////////

  public BFoxSession connect(BNiagaraStation s)
  {
    s.lease(1);
    return sessionSupport.connect(s.getStationName(), s.getAddress(), s.getClientConnection().getPort(), s.getClientConnection().getUseFoxs());
  }

  public BFoxSession connect(BLearnStation s, boolean useHostName)
  {
    // use the host name if useHostName is true, otherwise the host address
    String host = useHostName ? s.getHostName() : s.getHostAddress();

    boolean useFoxs = false;
    // The scheme test ignores case, so "FOXS" also selects a foxs connection.
    if (s.getScheme().equalsIgnoreCase("foxs")) useFoxs = true;

    // The chosen host string is wrapped as an ip: ord, for example "ip:" followed by the host
    // address when useHostName is false.
    return sessionSupport.connect(s.getStationName(), BOrd.make("ip:" + host), s.getFoxPort(), useFoxs);
  }

  public BFoxSession connect(String stationName, BOrd host, int foxPort, boolean useFoxs)
  {
    return sessionSupport.connect(stationName, host, foxPort, useFoxs);
  }

  ////////////////////////////////////////////////////////////////
  // BQL
  ////////////////////////////////////////////////////////////////

  public void bqlDiscover(BNiagaraStation station, BTypeSpec filterType)
    throws Exception
  {
    // discover
    station.getStationName();
    // The cast requires the station's session to be a Fox session.
    BFoxSession session = (BFoxSession)station.getSession();

    // select
    if (bqlQuery == null)
    {
      // The query is built only on the first call; later calls reuse the query last chosen in the
      // builder, so a different filterType has no effect then.
      String projection = getBqlProjection();
      bqlQuery = BOrd.make("station:|slot:/|bql:select " + projection + " from " + filterType);
    }

    // get devicenetworks, devicefolders and devices
    BOrd findBasesOrd = BOrd.make("station:|slot:/|bql:select name, navDisplayName, navOrd, icon.encodeToString from driver:DeviceNetwork, driver:DeviceFolder, driver:Device");
    BPointChannel channel = (BPointChannel)session.getConnection().getChannels().get("point", BPointChannel.TYPE);
    // The result's four columns are read by position below: name, nav display name, nav ord and
    // encoded icon.
    BITable networksAndDevices = (BITable)channel.discover(station.getPoints(), findBasesOrd);
    ColumnList cols = networksAndDevices.getColumns();

    // station name is always big 'ol base
    BIcon baseIcon = new BStation().getNavIcon();
    BOrd baseOrd = BOrd.make("station:|slot:/");
    String baseDisplayName = bajaLex.get("nav.station");
    // root holds a single station node, base; rows are hung under base, and root is what the
    // builder receives.
    BNiagaraPointLearnBase root = new BNiagaraPointLearnBase("config", baseDisplayName, baseOrd, baseIcon);
    BNiagaraPointLearnBase base = new BNiagaraPointLearnBase("config", baseDisplayName, baseOrd, baseIcon);
    root.addNavChild(base);

    // iterate through devicenetworks, devicefolders, and devices
    // putting them in the navtree

    try(TableCursor c = networksAndDevices.cursor())
    {
      // Stack of open containers, which relies on each container's row coming before the rows
      // inside it. With ords like slot:/Drivers/NetA, then slot:/Drivers/NetA/Dev1, then
      // slot:/Drivers/NetB, Dev1 nests under NetA, and NetB pops both of them off and lands under
      // base.
      Array ancestorBases = new Array(BNiagaraPointLearnBase.class);
      ancestorBases.push(base);

      while (c.next())
      {
        String name = c.cell(cols.get(0)).toString();
        String navName = c.cell(cols.get(1)).toString();
        String navOrdString = c.cell(cols.get(2)).toString();
        BOrd navOrd = BOrd.make(navOrdString).relativizeToSession();
        navOrdString = navOrd.toString();
        BIcon navIcon = BIcon.make(c.cell(cols.get(3)).toString());
        BNiagaraPointLearnBase currentBase = new BNiagaraPointLearnBase(name, navName, navOrd, navIcon);
  
        BNiagaraPointLearnBase ancestorBase = (BNiagaraPointLearnBase)ancestorBases.peek();
        String ancestorOrdStr = ancestorBase.getNavOrd().toString();
        // The trailing slash keeps slot:/NetA from counting as the ancestor of slot:/NetAB.
        if (!ancestorOrdStr.endsWith("/")) ancestorOrdStr = ancestorOrdStr + '/';
        while (ancestorBase != null && !navOrdString.startsWith(ancestorOrdStr))
        {
          try
          {
            ancestorBases.pop();
            ancestorBase = (BNiagaraPointLearnBase)ancestorBases.peek();
            ancestorOrdStr = ancestorBase.getNavOrd().toString();
            if (!ancestorOrdStr.endsWith("/")) ancestorOrdStr = ancestorOrdStr + '/';
          }
          catch (Exception e)
          {
            // An exception from pop or peek ends the search with null, and the row then falls back
            // to base.
            ancestorBase = null;
          }
        }
        if (ancestorBase == null)
        {
          ancestorBase = base;
          // If the stack was emptied, base is pushed back so later rows have an ancestor.
          if (ancestorBases.size() < 1) ancestorBases.push(base);
        }
        // make the name unique when a sibling with the same name already exists
        if (ancestorBase.getNavChild(currentBase.getNavName()) != null)
          currentBase = new BNiagaraPointLearnBase(name + " (" + navOrdString + ")", navName, navOrd, navIcon);

        ancestorBase.addNavChild(currentBase);
        // Each row is pushed so that the rows after it can nest beneath it.
        ancestorBases.push(currentBase);
      }
    }

    BBqlQueryBuilder builder = new BBqlQueryBuilder(root, bqlQuery, false);
    BOrd bql = builder.open(getManager());
    // A null ord from the dialog ends discovery and leaves both the table and the saved query
    // unchanged.
    if (bql == null) return;

    bqlQuery = bql.relativizeToSession();

    // Runs the chosen query against the station's points, through the same point channel as the
    // tree query.
    BITable table = (BITable)channel.discover(station.getPoints(), bqlQuery);
    updateTable(table);
  }

  /**
   * Each column must be a NiagaraLearn.Column, or the cast fails. The column projections are
   * joined in order, so with projections name and out this returns "name,out,icon.encodeToString".
   */
  public String getBqlProjection()
  {
    StringBuffer s = new StringBuffer();
    MgrColumn[] cols = getColumns();
    for (int i = 0; i < cols.length; i++)
    {
      if (i > 0) s.append(",");
      Column col = (Column)cols[i];
      s.append(col.projection);
    }
    s.append(",icon.encodeToString");  // always add this as last column to get the icon
    return s.toString();
  }

  ////////////////////////////////////////////////////////////////
  // MgrLearn
  ////////////////////////////////////////////////////////////////


  public BImage getIcon(Object node) { return ((Node)node).getIcon(); }

  public boolean hasChildren(Object node)    { return ((Node)node).hasChildren(); }

  public Object[] getChildren(Object node)   { return ((Node)node).getChildren(); }

  /**
   * The table is kept in lastLearn, and every row becomes a top-level leaf node in row order.
   */
  public void updateTable(BITable table)
  {
    lastLearn = table;
    ArrayList<Node> roots = new ArrayList<Node>(32);
    try (TableCursor c = table.cursor();)
    {
      while(c.next())
      {
        Node n = makeNode();
        n.update(c.row());
        roots.add(n);
      }
    }
    updateRoots(roots.toArray(new Node[roots.size()]));
  }

  /**
   * Subclasses override this to supply their own Node subclasses for updateTable.
   */
  protected Node makeNode() { return new Node(); }

////////////////////////////////////////////////////////////////
// Column
////////////////////////////////////////////////////////////////

  public static class Column
    extends MgrColumn
  {
    public Column(String displayName, String projection)
    {
      this(displayName, projection, 0, 0);
    }

    public Column(String displayName, String projection, int flags)
    {
      this(displayName, projection, flags, 0);
    }

    /**
     * flags go to MgrColumn, and special holds bits such as UNESCAPE.
     */
    public Column(String displayName, String projection, int flags, int special)
    {
      super(displayName, flags);
      this.projection  = projection;
      this.special = special;
    }

    /**
     * Finds this column's position by identity in the learn's columns and caches it. It throws if
     * the column is not there.
     */
    public int getColumnIndex()
    {
      if (colIndex == -1)
      {
        MgrColumn[] cols = getManager().getLearn().getColumns();
        for (int i = 0; i < cols.length; i++)
        {
          if (cols[i] == this)
          {
            colIndex = i;
            break;
          }
        }
        if (colIndex == -1) throw new IllegalStateException("Column not in manager.getDiscoveryColumns()");
      }
      return colIndex;
    }

    public Object get(Object discovery)
    {
      // The index matches the Node's cells because getBqlProjection emits projections in the same
      // column order.
      Object x = ((Node)discovery).cells[getColumnIndex()];
      if ((special & UNESCAPE) != 0)
        return SlotPath.unescape(x.toString());
      else
        return x;
    }

    public final String projection;
    /**
     * -1 means the position has not been looked up yet.
     */
    int colIndex = -1;
    int special;
  }


////////////////////////////////////////////////////////////////
// Node
////////////////////////////////////////////////////////////////

  public static class Node
  {
    public BImage getIcon() { return icon; }
    public Object get(MgrColumn col) { return col.get(this); }

    /**
     * Base nodes are leaves, so the learn tree is flat unless a subclass overrides this.
     */
    public boolean hasChildren()
    {
      return false;
    }

    public Node[] getChildren()
    {
      return new Node[0];
    }

    public void update(Row row)
    {
      ColumnList cols = row.getTable().getColumns();
      // All columns except the last become cells; with three result columns, for example, cells[0]
      // and cells[1] are filled and the third supplies the icon.
      cells = new BObject[cols.size()-1];
      for (int c=0; c<cells.length; ++c)
        cells[c] = (BObject)row.cell(cols.get(c)).as(BObject.class);

      // last column is (icon.encodeToString)
      icon = BImage.make(row.cell(cols.get(cols.size()-1)).toString());
    }

    public BImage icon;
    public BObject[] cells;
  }

////////////////////////////////////////////////////////////////
// Attribute
////////////////////////////////////////////////////////////////

  static Lexicon bajaLex = Lexicon.make("baja");

  BComponent target;
  FoxSessionSupport sessionSupport;
  BOrd bqlQuery;
  BITable lastLearn;
}
