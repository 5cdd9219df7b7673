// Stand-in for the host framework: a column of a table.
package javax.baja.collection;

import javax.baja.sys.Context;

public interface Column
{
  String getName();
  String getDisplayName(Context cx);
}
