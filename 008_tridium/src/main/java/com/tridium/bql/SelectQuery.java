/*
 * Wraps a parsed select statement as a query: resolving hands the base target and this query to
 * the statement, then wraps its result in a new target on that base.
 */
package com.tridium.bql;

import javax.baja.bql.BqlQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;

/**
 * SelectQuery runs a parsed select statement against its base.
 */
public class SelectQuery
  extends BqlQuery
{
  public SelectQuery(BSelect select)
  {
    this.select = select;
  }

  public BSelect getSelect() { return select; }

  public OrdTarget resolve(OrdTarget base)
  {
    return new OrdTarget(base, (BObject)select.resolve(base, this));
  }

  public String toString() { return select.toString(); }

  private final BSelect select;
}
