// Stand-in for the host framework: the columns of a table.
package javax.baja.collection;

public interface ColumnList
{
  int size();
  Column get(int index);
  Column get(String name);
  int indexOf(String name);
  Column[] list();
}
