// Stand-in for the host framework: a filter that becomes a query predicate on a column.
package javax.baja.bql;

import javax.baja.sys.BObject;

public interface BIBqlFilter
{
  void init(BObject o);
  String getPredicate(String columnName);
  boolean accept(BObject o);
}
