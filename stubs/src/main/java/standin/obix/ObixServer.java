// Stand-in for an oBIX server on loopback: a lobby, points to read and write, watches, batch and one history, computed from the requests.
package standin.obix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import obix.*;
import obix.List;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;

public class ObixServer
{
  /** Starts the server on the port (0: any free port) of the loopback address. */
  public ObixServer(int port) throws Exception
  {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/obix/", this::handle);
    http.start();
    point("temp", new Obj.Real(), "21.5");
    point("fan", new Obj.Bool(), "false");
    point("sp", new Obj.Real(), "20.0");
  }

  /** Runs the server on the given loopback port (default 18485) until killed. */
  public static void main(String[] args) throws Exception
  {
    ObixServer s = new ObixServer(args.length > 0 ? Integer.parseInt(args[0]) : 18485);
    s.record(System.currentTimeMillis() - 60000, 20.0);
    System.out.println("oBIX server on http://127.0.0.1:" + s.getPort() + "/obix/");
  }

  public int getPort() { return http.getAddress().getPort(); }
  public void stop() { http.stop(0); }

  /** Sets a point's value, as the server's own logic would. */
  public synchronized void set(String name, String val)
  {
    ((Val)points.get(name)).decodeVal(val);
    for (Set<String> s : changed.values()) s.add(name);
  }

  /** Raises an alarm in the feed /obix/alarms/ with the message text. */
  public synchronized void raise(String msg)
  {
    Obj a = obj("/obix/alarms/a" + (alarms.size() + 1) + "/");
    a.setIs(new Contract("obix:Alarm obix:AckAlarm"));
    a.add(new Abstime("timestamp", System.currentTimeMillis()));
    a.add(new Str("msgText", msg));
    Obj ack = new Op();
    ack.setName("ack");
    ack.setHref(new Uri(a.getHref().get() + "ack/"));
    a.add(ack);
    alarms.add(a);
    for (Set<String> c : changed.values()) c.add(FEED);
  }

  /** A point's value. */
  public synchronized String get(String name) { return ((Val)points.get(name)).encodeVal(); }

  /** Adds a record to the history h1. */
  public synchronized void record(long millis, double value) { history.put(millis, value); }

  private void point(String name, Val v, String val)
  {
    v.setName(name);
    v.setHref(new Uri("/obix/points/" + name + "/"));
    v.decodeVal(val);
    points.put(name, v);
  }

  private void handle(HttpExchange x)
  {
    try
    {
      String path = x.getRequestURI().getPath();
      byte[] body = x.getRequestBody().readAllBytes();
      Obj in = body.length == 0 ? null : ObixDecoder.decodeString(new String(body, StandardCharsets.UTF_8));
      Obj out;
      synchronized (this) { out = answer(x.getRequestMethod(), path, in); }
      byte[] b = ObixEncoder.toString(out).getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, b.length);
      try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }
    catch (Exception e)
    {
      try { x.sendResponseHeaders(500, -1); } catch (Exception e2) { }
    }
    finally { x.close(); }
  }

  private Obj answer(String method, String path, Obj in)
  {
    String[] p = path.substring("/obix/".length()).split("/");
    String a = p.length > 0 ? p[0] : "", b = p.length > 1 ? p[1] : "", c = p.length > 2 ? p[2] : "";
    switch (a)
    {
      case "":
        return obj("/obix/", ref("about"), ref("watchService"), ref("batch"), ref("points"), ref("histories"), ref("alarms"));
      case "about":
      {
        Obj o = obj("/obix/about/");
        o.add(new Str("vendorName", "loopback"));
        return o;
      }
      case "points":
        if (b.isEmpty()) { Obj o = obj("/obix/points/"); for (Obj v : points.values()) o.add(copy(v)); return o; }
        if (!points.containsKey(b)) return err(path);
        if (method.equals("PUT")) set(b, ((Val)in).encodeVal());
        return copy(points.get(b));
      case "watchService":
        if (b.isEmpty()) { Obj o = obj("/obix/watchService/"); o.add(op("make")); return o; }
        if (b.equals("make")) { String id = "w" + (++watchCount); watches.put(id, new LinkedHashSet<>()); changed.put(id, new LinkedHashSet<>()); return watch(id); }
        return watchOp(b, c, in);
      case "batch":
      {
        if (in == null) { Obj o = new Op(); o.setHref(new Uri("/obix/batch/")); return o; }
        List res = new List();
        for (Obj op : in.list())
        {
          Obj r = answer(op.is(new Uri("obix:Write")) ? "PUT" : op.is(new Uri("obix:Invoke")) ? "POST" : "GET",
            java.net.URI.create(((Val)op).encodeVal()).getPath(), op.get("in"));
          res.add(r);
        }
        return res;
      }
      case "alarms":
      {
        if (c.equals("ack"))
        {
          Obj al = null;
          for (Obj x : alarms) if (x.getHref().get().equals("/obix/alarms/" + b + "/")) al = x;
          if (al == null) return err(path);
          if (al.get("ackTimestamp") == null)
          {
            al.add(new Abstime("ackTimestamp", System.currentTimeMillis()));
            al.add(new Str("ackUser", in == null || in.get("ackUser") == null ? "" : in.get("ackUser").getStr()));
          }
          Obj out = new Obj();
          out.setIs(new Contract("obix:AlarmAckOut"));
          Obj alarm = copy(al);
          alarm.setName("alarm");
          out.add(alarm);
          return out;
        }
        Obj o = obj("/obix/alarms/");
        o.setIs(new Contract("obix:AlarmSubject"));
        return o;
      }
      case "histories":
        if (b.isEmpty()) return obj("/obix/histories/", ref("h1"));
        if (!b.equals("h1")) return err(path);
        return historyQuery(in);
      default:
        return err(path);
    }
  }

  private Obj watchOp(String id, String op, Obj in)
  {
    Set<String> names = watches.get(id);
    if (names == null) return err("/obix/watchService/" + id + "/");
    Obj out = new Obj();
    out.setIs(new Contract("obix:WatchOut"));
    List values = new List();
    values.setName("values");
    out.add(values);
    switch (op)
    {
      case "add":
        for (Obj u : in.get("hrefs").list())
        {
          String name = nameOf(((Val)u).encodeVal());
          if (((Val)u).encodeVal().endsWith("/alarms/")) { names.add(FEED); values.add(feed()); continue; }
          if (name == null) { Obj e = err(((Val)u).encodeVal()); values.add(e); continue; }
          names.add(name);
          values.add(copy(points.get(name)));
        }
        return out;
      case "remove":
        for (Obj u : in.get("hrefs").list()) names.remove(nameOf(((Val)u).encodeVal()));
        return out;
      case "pollChanges":
      case "pollRefresh":
        for (String n : names)
          if (op.equals("pollRefresh") || changed.get(id).contains(n)) values.add(n.equals(FEED) ? feed() : copy(points.get(n)));
        changed.get(id).clear();
        return out;
      case "delete":
        watches.remove(id);
        changed.remove(id);
        return new Obj();
      case "lease":
        return in;
      default:
        return watch(id);
    }
  }

  private Obj historyQuery(Obj filter)
  {
    Obj start = filter == null ? null : filter.get("start");
    long from = start == null ? Long.MIN_VALUE : ((Abstime)start).getMillis();
    Obj out = obj("/obix/histories/h1/");
    out.setIs(new Contract("obix:HistoryQueryOut"));
    List data = new List();
    data.setName("data");
    data.setOf(new Contract("obix:HistoryRecord"));
    for (Map.Entry<Long, Double> e : history.tailMap(from, true).entrySet())
    {
      Obj rec = new Obj();
      Abstime ts = new Abstime("timestamp", e.getKey());
      ts.setTz(TimeZone.getDefault().getID());
      rec.add(ts);
      Obj.Real v = new Obj.Real();
      v.setName("value");
      v.decodeVal(String.valueOf(e.getValue()));
      rec.add(v);
      data.add(rec);
    }
    out.add(data);
    return out;
  }

  private Obj feed()
  {
    Obj f = new Obj.Feed();
    f.setHref(new Uri("/obix/alarms/"));
    for (Obj a : alarms) f.add(copy(a));
    return f;
  }

  private Obj watch(String id)
  {
    Obj w = obj("/obix/watchService/" + id + "/");
    w.setIs(new Contract("obix:Watch"));
    for (String n : new String[] { "add", "remove", "pollChanges", "pollRefresh", "delete" }) w.add(op(n));
    return w;
  }

  private String nameOf(String href)
  {
    String[] p = href.split("/");
    String n = p.length > 0 ? p[p.length - 1] : "";
    return href.contains("/points/") && points.containsKey(n) ? n : null;
  }

  private static Obj copy(Obj v) { return ObixDecoder.decodeString(ObixEncoder.toString(v)); }
  private static Obj obj(String href, Obj... kids) { Obj o = new Obj(); o.setHref(new Uri(href)); for (Obj k : kids) o.add(k); return o; }
  private static Obj ref(String name) { Obj r = new Obj.Ref(); r.setName(name); r.setHref(new Uri(name + "/")); return r; }
  private static Obj op(String name) { Obj o = new Op(); o.setName(name); o.setHref(new Uri(name + "/")); return o; }
  private static Obj err(String href) { Obj e = new Obj.Err(); e.setHref(new Uri(href)); e.setDisplay("Unknown " + href); return e; }

  private final HttpServer http;
  private final Map<String, Obj> points = new LinkedHashMap<>();
  private final Map<String, Set<String>> watches = new HashMap<>();
  private final Map<String, Set<String>> changed = new HashMap<>();
  private final TreeMap<Long, Double> history = new TreeMap<>();
  private int watchCount;
  private final java.util.List<Obj> alarms = new ArrayList<>();
  private static final String FEED = "#alarms";
}
