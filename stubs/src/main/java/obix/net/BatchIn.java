// Stand-in for the oBIX toolkit: a batch of reads, writes and invokes sent as one obix:BatchIn.
package obix.net;

import obix.*;

public class BatchIn
{
  BatchIn(ObixSession s, Uri href) { this.session = s; this.href = href; }

  public void read(Uri uri) { add("obix:Read", uri, null); }
  public void write(Uri uri, Obj val) { add("obix:Write", uri, val); }
  public void invoke(Uri uri, Obj in) { add("obix:Invoke", uri, in); }

  private void add(String is, Uri uri, Obj in)
  {
    Val op = new Val.UriVal();
    op.setIs(new Contract(is));
    op.decodeVal(uri.get());
    if (in != null) { in.setName("in"); op.add(in); }
    list.add(op);
  }

  public int size() { return list.size(); }
  public List commit() throws Exception { return (List)session.invoke(href, list); }
  public void dump() { list.dump(); }

  ObixSession session;
  Uri href;
  List list = new List();
  { list.setIs(new Contract("obix:BatchIn")); }
}
