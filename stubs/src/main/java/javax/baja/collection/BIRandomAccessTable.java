// Stand-in for the host framework: a table whose rows can be read by index.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface BIRandomAccessTable<T extends BIObject> extends BITable<T>
{
  Row<T> get(int index);
  int size();
}
