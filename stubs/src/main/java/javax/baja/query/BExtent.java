// Stand-in for the host framework: the source (from clause) of a query.
package javax.baja.query;

import javax.baja.bql.BqlQuery;
import javax.baja.collection.BITable;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BIObject;
import javax.baja.sys.BStruct;

public abstract class BExtent extends BStruct
{
  public abstract String[] list();

  public abstract BITable<? extends BIObject> getExtent(OrdTarget base, BqlQuery query);
}
