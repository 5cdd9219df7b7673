// Stand-in for the host framework: the selection model of a list; told when the list's selection changes.
package javax.baja.ui.list;

public class ListSelection
{
  public BList getList() { return list; }
  /** Called after the list's selection changed. */
  protected void selectionChanged() {}

  BList list;
}
