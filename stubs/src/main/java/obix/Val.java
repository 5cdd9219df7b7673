// Stand-in for the oBIX toolkit: a value object; its value is kept in its encoded string form.
package obix;

public abstract class Val extends Obj
{
  public String encodeVal() { return val == null ? "" : val; }
  public void decodeVal(String s) { val = s; }
  public String toString() { return super.toString() + " = " + encodeVal(); }

  public static class UriVal extends Val { public String getElement() { return "uri"; } }

  String val;
}
