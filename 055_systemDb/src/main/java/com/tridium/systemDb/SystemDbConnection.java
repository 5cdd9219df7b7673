package com.tridium.systemDb;

import com.tridium.nre.security.NiagaraBasicPermission;

import java.security.Permission;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.tag.Entity;

/**
 * Every public mutating method is final and runs the SYSTEM_DB_MODIFY check before its do* hook,
 * so subclasses cannot bypass the check. Being AutoCloseable, a connection suits
 * try-with-resources.
 */
public abstract class SystemDbConnection
  implements AutoCloseable
{
////////////////////////////////////////////////////////////////
// Entity API
////////////////////////////////////////////////////////////////

  /**
   * Add the provided Entity to the System Db
   */
  public final void addEntity(Entity entity)
    throws Exception
  {
    checkModifySystemDb();

    doAddEntity(entity);
  }

  protected abstract void doAddEntity(Entity entity)
    throws Exception;

  /**
   * Add the provided Entities to the System Db
   */
  public final void addEntities(Stream<Entity> entities)
    throws Exception
  {
    checkModifySystemDb();

    doAddEntities(entities);
  }

  protected abstract void doAddEntities(Stream<Entity> entities)
    throws Exception;

  /**
   * Remove the provided Entity from the System Db
   */
  public final void removeEntity(Entity entity)
    throws Exception
  {
    checkModifySystemDb();

    doRemoveEntity(entity);
  }

  protected abstract void doRemoveEntity(Entity entity)
    throws Exception;

  /**
   * Remove all Entities from the System Db
   */
  public final int removeAllEntities()
    throws Exception
  {
    checkModifySystemDb();

    return doRemoveAllEntities();
  }

  protected abstract int doRemoveAllEntities()
    throws Exception;

  /**
   * Remove all the Entities that meet the provided Ord Query from the System Db
   */
  public final int removeEntities(OrdTarget scope, OrdQuery query)
    throws Exception
  {
    checkModifySystemDb();

    // A query limit set on the scope is lifted so that every match is removed
    boolean configured = scope != null && scope.getFacets() != null && scope.getFacets().geti("queryLimit", -1) >= 0;
    // Only a queryLimit of 0 or more is replaced, e.g. queryLimit 100 becomes -1 so removal is not
    // capped at 100 matches. A null scope, missing facets or a limit of -1 passes the scope
    // through unchanged.
    OrdTarget base = configured ? OrdTarget.makeWithFacets(scope, REMOVE_LIMIT_FACETS) : scope;

    return doRemoveEntities(base, query);
  }

  protected abstract int doRemoveEntities(OrdTarget scope, OrdQuery query)
    throws Exception;


////////////////////////////////////////////////////////////////
// Station API
////////////////////////////////////////////////////////////////

  /**
   * Remove Entities for the named stations.
   */
  public final int removeStationEntities(String... stationNames)
    throws Exception
  {
    checkModifySystemDb();

    return doRemoveStationEntities(stationNames);
  }

  protected abstract int doRemoveStationEntities(String... stationNames)
    throws Exception;

////////////////////////////////////////////////////////////////
// private
////////////////////////////////////////////////////////////////

  private void checkModifySystemDb()
  {
    // With no security manager installed, no check is made and any caller may modify.
    SecurityManager sm = System.getSecurityManager();
    if (sm != null)
    {
      // Throws SecurityException when the caller lacks the permission, before anything is added or
      // removed.
      sm.checkPermission(systemDbAddRemovePermission);
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  protected static final Logger LOGGER = BSystemDb.LOGGER;

  public static final String CATEGORY_MASK_RESERVED_PROP_NAME = "CategoryMask";
  public static final String TAG_TYPES_RESERVED_PROP_NAME = "TagTypes";

  private static final Permission systemDbAddRemovePermission = new NiagaraBasicPermission("SYSTEM_DB_MODIFY");
  /**
   * The -1 value is the same no-limit value that removeEntities tests for.
   */
  private static final BFacets REMOVE_LIMIT_FACETS = BFacets.make("queryLimit", -1);

////////////////////////////////////////////////////////////////
// Exceptions
////////////////////////////////////////////////////////////////

  public static class AddEntityException
    extends Exception
  {
    private static final long serialVersionUID = 8382062445213018319L;

    public AddEntityException(String msg) {super(msg);}

    public AddEntityException(Exception e) {super(e);}
  }
}
