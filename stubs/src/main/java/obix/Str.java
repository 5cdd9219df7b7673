// Stand-in for the oBIX toolkit: a str value.
package obix;

public class Str extends Val
{
  public Str() { val = ""; }
  public Str(String s) { val = s; }
  public Str(String name, String s) { setName(name); val = s; }
  public String getElement() { return "str"; }
  public String getStr() { return val; }
  public void setStr(String s) { val = s; }
}
