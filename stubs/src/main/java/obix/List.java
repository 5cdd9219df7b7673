// Stand-in for the oBIX toolkit: a list object with its "of" contract.
package obix;

public class List extends Obj
{
  public String getElement() { return "list"; }
  public Contract getOf() { return of; }
  public void setOf(Contract c) { of = c; }

  Contract of;
}
