package com.tridium.bql;

import com.tridium.bql.collection.BBogCollection;
import com.tridium.collection.BListTable;

import java.util.ArrayList;

import javax.baja.bql.BIRelational;
import javax.baja.bql.BqlQuery;
import javax.baja.bql.Queryable;
import javax.baja.collection.BITable;
import javax.baja.naming.InvalidOrdBaseException;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.nre.util.TextUtil;
import javax.baja.query.BExtent;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/**
 * BBqlExtent is an extent of objects.
 */
public class BBqlExtent extends BExtent
{
////////////////////////////////////////////////////////////////
// Property
////////////////////////////////////////////////////////////////

  /**
   * Slot for the unparsed string.
   */
  public static final Property unparsed = newProperty(0, BString.DEFAULT, null);

  /**
   * Slot for the depth.
   */
  public static final Property depth = newProperty(0, Integer.MAX_VALUE, null);

  /**
   * Slot for the stop.
   */
  public static final Property stop = newProperty(0, false, null);

////////////////////////////////////////////////////////////////
// AccessorProperty
////////////////////////////////////////////////////////////////

  public String getUnparsed() { return getString(unparsed); }
  public void setUnparsed(String v) { setString(unparsed, v, null); }

  public int getDepth() { return getInt(depth); }
  public void setDepth(int v) { setInt(depth, v, null); }

  public boolean getStop() { return getBoolean(stop); }
  public void setStop(boolean v) { setBoolean(stop, v, null); }

////////////////////////////////////////////////////////////////
// Definition
////////////////////////////////////////////////////////////////

  /**
   * @return The type of this object.
   */
  public Type getType() { return TYPE; }

  /**
   * The global type instance.
   */
  public static final Type TYPE = Sys.loadType(BBqlExtent.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * The default constructor for BBqlExtent.
   */
  public BBqlExtent()
  {
    // do nothing
  }

  /**
   * Constructor with unparsed string.
   */
  public BBqlExtent(String unparsed)
  {
    setUnparsed(unparsed);
  }

  /**
   * Constructor with unparsed string, depth and stop.
   */
  public BBqlExtent(String unparsed, int depth, boolean stop)
  {
    // set all the fields
    setUnparsed(unparsed);
    setDepth(depth);
    setStop(stop);
  }

////////////////////////////////////////////////////////////////
// BExtent Overrides
////////////////////////////////////////////////////////////////

  /**
   * Returns the unparsed string as the only entry, or nothing if it is empty.
   */
  public String[] list()
  {
    // A nameless extent lists nothing rather than a single empty entry.
    return getUnparsed().equals("")?new String[0]:new String[]{ getUnparsed() };
  }

  /**
   * Returns the table of objects for this extent resolved against the base.
   */
  public BITable<? extends BIObject> getExtent(OrdTarget base, BqlQuery query)
  {
    // get object at base
    BObject root = base.get();

    // get unparsed string
    String id = getUnparsed();

    // check for dual extent
    try
    {
      // Any failure while parsing or resolving the id as a type is swallowed, so ids that are not
      // type names (relation names, the empty id) fall through to the handlers below.
      if (toType(id).equals(BDual.TYPE))
      {
        ArrayList<BObject> arr = new ArrayList<>(1);
        arr.add(new BDual());
        // The dual extent is a one-row table whose only row is a new BDual, whatever the base
        // object is.
        return (BITable)new BListTable(arr, base);
      }
    }
    catch (Exception e) {/* Just eat exception */}

    // check for IRelational
    if (root instanceof BIRelational)
    {
      // A relational base resolves the id itself; a null relation means the id is unknown there.
      BITable relation = ((BIRelational)root).getRelation(id, base);

      // check for unresolved
      if (relation == null) throw new UnresolvedException(id);

      // A queryable relation runs the whole query itself; any other relation is returned
      // unchanged.
      if (relation instanceof Queryable)
        return (BITable)((Queryable)relation).bqlQuery(base, query);
      else
        return relation;
    }
    else if (root instanceof Queryable)
    {
      return (BITable)((Queryable)root).bqlQuery(base, query);
    }
    else if (root instanceof BComplex)
    {
      // Each entry becomes a type filter for the component walk; "Folder" becomes baja:Folder,
      // "control:NumericPoint, Folder" becomes two types.
      Type[] returnTypes = null;

      // if nameless extent, return all components
      if (id.equals("")) returnTypes = new Type[]{ BComponent.TYPE };

      // if no comma, then return single type
      else
      {
        int comma = id.indexOf(',');
        if (comma == -1)
          returnTypes = new Type[]{ toType(id) };

        // process multiple type names
        else
        {
          // Entries are trimmed, so spaces after commas do not reach the type lookup.
          String[] list = TextUtil.splitAndTrim(id, ',');
          returnTypes = new Type[ list.length ];
          for (int i=0; i<list.length; i++)
            returnTypes[i] = toType(list[i]);
        }
      }

      // Depth defaults to Integer.MAX_VALUE, so unless set the walk has no depth limit; stop is
      // passed through unchanged.
      return new BBogCollection(base, getDepth(), returnTypes, getStop());
    }

    // we have no valid handler for the base
    else
      throw new InvalidOrdBaseException("Base must be queryable or relational for a named extent.");
  }

  /**
   * Parse the id to a type; the module defaults to "baja" when none is given.
   */
  private Type toType(String id)
  {
    String moduleName = null;
    String typeName = null;
    // Only the first colon splits module from type, e.g. "control:NumericPoint" gives module
    // "control" and type "NumericPoint".
    int colon = id.indexOf(':');
    if (colon == -1)
    {
      moduleName = "baja";
      typeName = id;
    }
    else
    {
      moduleName = id.substring(0, colon);
      typeName = id.substring(colon + 1);
    }
    return BTypeSpec.make(moduleName, typeName).getResolvedType();
  }
}
