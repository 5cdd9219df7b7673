// Stand-in for the host framework: an object that runs a whole query itself.
package javax.baja.bql;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;

public interface Queryable
{
  BObject bqlQuery(OrdTarget base, BqlQuery query);
}
