/*
 * Presents as a table the objects a BogCursor finds while walking down from the complex resolved
 * by an ord target, limited by a depth and a set of return types. Each cursor call starts a fresh
 * walk. The column list is fixed at construction from the common supertype of the return types.
 */
package com.tridium.bql.collection;

import com.tridium.bql.cursor.BogCursor;
import com.tridium.util.ClassUtil;

import javax.baja.collection.AbstractTableCursor;
import javax.baja.collection.BITable;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.naming.OrdTarget;
import javax.baja.security.AccessSlotCursor;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BogCollection.
 */
public class BBogCollection
  extends BObject implements BITable<BIObject>
{

/*- BQL definitions -*/

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBogCollection.class);

/*- Constructors -*/

  public BBogCollection(OrdTarget root)
  {
    // Defaults to depth ALL, components only, and stop set to false.
    this(root, ALL, BComponent.TYPE, false);
  }

  public BBogCollection(OrdTarget root, int depth)
  {
    this(root, depth, BComponent.TYPE, false);
  }

  public BBogCollection(OrdTarget root, int depth, Type returnType, boolean stop)
  {
    this(root, depth, new Type[] {returnType}, stop);
  }

  public BBogCollection(OrdTarget root, int depth, Type[] returnTypes, boolean stop)
  {
    this.root = root;
    this.depth = depth;
    this.returnTypes = returnTypes;
    this.stop = stop;
    columns = new TypeColumnList(ClassUtil.getCommonSuperType(returnTypes), root);
  }

  /**
   * The largest int value, used as the depth by the one-argument constructor.
   */
  public static final int ALL = Integer.MAX_VALUE;

  private final OrdTarget root;
  private final int depth;
  private final Type[] returnTypes;
  private final boolean stop;
  private final TypeColumnList columns;

/*- Methods -*/

  public TableCursor<BIObject> cursor()
  {
    return new AbstractTableCursor<BIObject>(this)
    {
      protected boolean advanceCursor()
      {
        return slotCursor.next();
      }

      public Row<BIObject> row()
      {
         // Each row wraps the slot cursor's current value.
         return new BqlRow<BIObject>(getTable(), slotCursor.get());
      }

      // Assigned in an instance initializer, so root.get() is resolved and the walk begins when
      // cursor() is called, not at construction.
      private final SlotCursor slotCursor;
      {
        BogCursor c = 
          new BogCursor(root.get().asComplex(), depth,
                        returnTypes, stop, root);

        // When the target carries a user, slots pass through AccessSlotCursor.make with that
        // target; otherwise the BogCursor is used as is.
        if ((root == null) || (root.getUser() == null))
          slotCursor = c;
        else
          slotCursor = (SlotCursor)AccessSlotCursor.make(c, root);
      }
    };
  }

  public ColumnList getColumns()
  {
    return columns;
  }

  public BFacets getTableFacets()
  {
    return BFacets.NULL;
  }

}
