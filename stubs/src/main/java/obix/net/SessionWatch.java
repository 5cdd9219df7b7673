// Stand-in for the oBIX toolkit: a watch on the server, polled for changes on its own thread.
package obix.net;

import java.util.LinkedHashMap;
import obix.*;

public class SessionWatch
{
  SessionWatch(ObixSession s, Obj watchObj, WatchListener listener)
  {
    this.session = s;
    this.watchObj = watchObj;
    this.listener = listener;
  }

  public ObixSession getSession() { return session; }
  public Obj getWatchObj() { return watchObj; }
  public int size() { return objs.size(); }
  public Obj get(Uri uri) { return objs.get(uri.get()); }
  public long lastPollAttempt() { return lastAttempt; }
  public long lastPollSuccess() { return lastSuccess; }

  public long getLease() { return lease; }
  public void setLease(long millis) throws Exception
  {
    Reltime r = new Reltime(millis);
    r.setHref(op("lease"));
    session.write(r);
    lease = millis;
  }

  public long getPollPeriod() { return pollPeriod; }
  public synchronized void setPollPeriod(long millis)
  {
    pollPeriod = millis;
    if (poller == null)
    {
      poller = new Thread(this::loop, "ObixWatch:" + watchObj.getHref());
      poller.setDaemon(true);
      poller.start();
    }
  }

  public Obj add(Uri uri) throws Exception
  {
    Obj[] res = watchOp("add", new Uri[] { uri });
    Obj o = res.length > 0 ? res[0] : null;
    if (o != null && o.isErr()) throw new ErrException(o);
    if (o != null) objs.put(uri.get(), o);
    return o;
  }

  public void remove(Uri[] uris) throws Exception
  {
    watchOp("remove", uris);
    for (Uri u : uris) objs.remove(u.get());
  }

  public void pollRefresh() throws Exception { poll("pollRefresh"); }

  public void delete()
  {
    closed = true;
    try { session.invoke(op("delete"), null); }
    catch (Exception e) { }
  }

  private Obj[] watchOp(String name, Uri[] uris) throws Exception
  {
    Obj in = new Obj();
    in.setIs(new Contract("obix:WatchIn"));
    List hrefs = new List();
    hrefs.setName("hrefs");
    hrefs.setOf(new Contract("obix:Uri"));
    for (Uri u : uris) { Val v = new Val.UriVal(); v.decodeVal(u.get()); hrefs.add(v); }
    in.add(hrefs);
    Obj out = session.invoke(op(name), in);
    Obj values = out.get("values");
    return values == null ? new Obj[0] : values.list();
  }

  private void poll(String name) throws Exception
  {
    lastAttempt = System.currentTimeMillis();
    Obj out = session.invoke(op(name), null);
    lastSuccess = System.currentTimeMillis();
    Obj values = out.get("values");
    if (values == null) return;
    for (Obj o : values.list())
    {
      if (o.getHref() != null) objs.put(o.getHref().get(), o);
      listener.changed(o);
    }
  }

  private Uri op(String name)
  {
    Obj o = watchObj.get(name);
    Uri rel = o != null && o.getHref() != null ? o.getHref() : new Uri(name + "/");
    return watchObj.getHref().resolve(rel);
  }

  private void loop()
  {
    while (!closed)
    {
      try { Thread.sleep(Math.max(100, pollPeriod)); } catch (InterruptedException e) { return; }
      if (closed) return;
      try { poll("pollChanges"); }
      catch (Exception e)
      {
        closed = true;
        listener.closed(this);
      }
    }
  }

  static class Reltime extends Val
  {
    Reltime(long millis) { decodeVal(java.time.Duration.ofMillis(millis).toString()); }
    public String getElement() { return "reltime"; }
  }

  ObixSession session;
  Obj watchObj;
  WatchListener listener;
  LinkedHashMap<String, Obj> objs = new LinkedHashMap<>();
  volatile long lease, pollPeriod, lastAttempt, lastSuccess;
  volatile boolean closed;
  Thread poller;
}
