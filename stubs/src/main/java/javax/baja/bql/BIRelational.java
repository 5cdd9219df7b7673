// Stand-in for the host framework: an object that holds named relations (tables) a query can select from.
package javax.baja.bql;

import javax.baja.collection.BITable;
import javax.baja.naming.OrdTarget;

public interface BIRelational
{
  BITable getRelation(String id, OrdTarget base);
}
