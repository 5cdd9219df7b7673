// Stand-in for an oBIX server on loopback: a lobby, points, watches, batch, an alarm feed and histories, all read from the files of its folder.
package standin.obix;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.*;
import obix.*;
import obix.List;
import obix.io.ObixDecoder;
import obix.io.ObixEncoder;

/**
 * The server's data are the files of its folder, read again at each request:
 * <ul>
 * <li>{@code points.txt}: a point a line, {@code name=value} (true/false: a bool, else a real); a
 * client's write rewrites the line; a changed value goes to the watches that hold the point.</li>
 * <li>{@code alarms.txt}: an alarm a line, {@code time;message[;alarm class]} (time as
 * 2026-01-05T10:00:00Z); the alarm of line n is /obix/alarms/an/; acks are kept by the server.</li>
 * <li>{@code histories/name.csv}: a record a line, {@code time,value} (a real, a bool or a text).</li>
 * </ul>
 */
public class ObixServer
{
  /** Starts the server on the port (0: any free port) of the loopback address, over the folder. */
  public ObixServer(int port, Path folder) throws Exception
  {
    this.folder = folder;
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/obix/", this::handle);
    http.start();
  }

  /** Runs the server on the given loopback port over the folder until killed. */
  public static void main(String[] args) throws Exception
  {
    ObixServer s = new ObixServer(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("oBIX server on http://127.0.0.1:" + s.getPort() + "/obix/ over " + args[1]);
  }

  public int getPort() { return http.getAddress().getPort(); }
  public void stop() { http.stop(0); }

  private void handle(HttpExchange x)
  {
    try
    {
      String path = x.getRequestURI().getPath();
      byte[] body = x.getRequestBody().readAllBytes();
      Obj in = body.length == 0 ? null : ObixDecoder.decodeString(new String(body, StandardCharsets.UTF_8));
      Obj out;
      synchronized (this) { load(); out = answer(x.getRequestMethod(), path, in); }
      byte[] b = ObixEncoder.toString(out).getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, b.length);
      try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }
    catch (Exception e)
    {
      // Any failure is answered with HTTP 500 and an empty body, whereas an oBIX server reports
      // errors as an err object.
      try { x.sendResponseHeaders(500, -1); } catch (Exception e2) { }
    }
    finally { x.close(); }
  }

  /** Reads the points and alarms of the folder; what changed goes to the watches. */
  private void load() throws Exception
  {
    for (String line : lines("points.txt"))
    {
      int eq = line.indexOf('=');
      if (eq <= 0) continue;
      String name = line.substring(0, eq).trim(), val = line.substring(eq + 1).trim();
      Val v = points.get(name);
      if (v == null) points.put(name, v = point(name, val));
      else if (v.encodeVal().equals(val)) continue;
      v.decodeVal(val);
      for (Set<String> s : changed.values()) s.add(name);
    }
    java.util.List<String> l = lines("alarms.txt");
    if (!l.equals(alarmLines))
    {
      alarmLines = l;
      for (Set<String> c : changed.values()) c.add(FEED);
    }
  }

  private java.util.List<String> lines(String file) throws Exception
  {
    Path f = folder.resolve(file);
    java.util.List<String> l = new ArrayList<>();
    if (Files.isRegularFile(f)) for (String s : Files.readAllLines(f)) if (!s.isBlank() && !s.startsWith("#")) l.add(s);
    return l;
  }

  private static Val point(String name, String val)
  {
    Val v = val.equals("true") || val.equals("false") ? new Obj.Bool() : new Obj.Real();
    v.setName(name);
    v.setHref(new Uri("/obix/points/" + name + "/"));
    return v;
  }

  /** Writes a point's value back to points.txt. */
  private void write(String name, String val) throws Exception
  {
    points.get(name).decodeVal(val);
    for (Set<String> s : changed.values()) s.add(name);
    StringBuilder b = new StringBuilder();
    for (Val v : points.values()) b.append(v.getName()).append('=').append(v.encodeVal()).append('\n');
    Files.writeString(folder.resolve("points.txt"), b);
  }

  private Obj answer(String method, String path, Obj in) throws Exception
  {
    String[] p = path.substring("/obix/".length()).split("/");
    String a = p.length > 0 ? p[0] : "", b = p.length > 1 ? p[1] : "", c = p.length > 2 ? p[2] : "";
    switch (a)
    {
      case "":
        return obj("/obix/", ref("about"), ref("watchService"), ref("batch"), ref("points"), ref("histories"), ref("alarms"));
      case "about":
      {
        // The about object holds only vendorName and no obix:About contract, whereas the oBIX
        // About contract also carries obixVersion, serverName, serverTime, serverBootTime and the
        // vendor and product fields.
        Obj o = obj("/obix/about/");
        o.add(new Str("vendorName", "loopback"));
        return o;
      }
      case "points":
        if (b.isEmpty()) { Obj o = obj("/obix/points/"); for (Obj v : points.values()) o.add(copy(v)); return o; }
        if (!points.containsKey(b)) return err(path);
        if (method.equals("PUT")) write(b, ((Val)in).encodeVal());
        return copy(points.get(b));
      case "watchService":
        if (b.isEmpty()) { Obj o = obj("/obix/watchService/"); o.add(op("make")); return o; }
        if (b.equals("make")) { String id = "w" + (++watchCount); watches.put(id, new LinkedHashSet<>()); changed.put(id, new LinkedHashSet<>()); return watch(id); }
        return watchOp(b, c, in);
      case "batch":
      {
        if (in == null) { Obj o = new Op(); o.setHref(new Uri("/obix/batch/")); return o; }
        // The results list carries no contract, whereas the oBIX batch response is a list of
        // contract obix:BatchOut.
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
          Obj al = alarm(b);
          if (al == null) return err(path);
          if (!acks.containsKey(b))
          {
            acks.put(b, new String[] { String.valueOf(System.currentTimeMillis()), in == null || in.get("ackUser") == null ? "" : in.get("ackUser").getStr() });
            for (Set<String> s : changed.values()) s.add(FEED);
          }
          Obj out = new Obj();
          out.setIs(new Contract("obix:AlarmAckOut"));
          Obj alarm = alarm(b);
          alarm.setName("alarm");
          out.add(alarm);
          return out;
        }
        if (!b.isEmpty()) { Obj al = alarm(b); return al == null ? err(path) : al; }
        // The alarm subject has no count, no query op and no feed child, unlike the oBIX
        // AlarmSubject contract, so alarms are reached only by id or through a watch on
        // /obix/alarms/.
        Obj o = obj("/obix/alarms/");
        o.setIs(new Contract("obix:AlarmSubject"));
        return o;
      }
      case "histories":
      {
        Path dir = folder.resolve("histories");
        if (b.isEmpty())
        {
          Obj o = obj("/obix/histories/");
          String[] names = dir.toFile().list();
          if (names != null) { Arrays.sort(names); for (String n : names) if (n.endsWith(".csv")) o.add(ref(n.substring(0, n.length() - 4))); }
          return o;
        }
        if (!Files.isRegularFile(dir.resolve(b + ".csv"))) return err(path);
        // Any method on a history returns its query output at once; no obix:History object with
        // count, start, end and a query op is served.
        return historyQuery(b, Files.readAllLines(dir.resolve(b + ".csv")), in);
      }
      default:
        return err(path);
    }
  }

  /** The alarm of line n of alarms.txt (id "an"), with its ack when the server has one; or null. */
  private Obj alarm(String id)
  {
    int n;
    try { n = Integer.parseInt(id.substring(1)); } catch (RuntimeException e) { return null; }
    if (!id.startsWith("a") || n < 1 || n > alarmLines.size()) return null;
    String[] f = alarmLines.get(n - 1).split(";", 3);
    Obj a = obj("/obix/alarms/" + id + "/");
    a.setIs(new Contract("obix:Alarm obix:AckAlarm"));
    a.add(new Abstime("timestamp", Instant.parse(f[0].trim()).toEpochMilli()));
    a.add(new Str("msgText", f.length > 1 ? f[1].trim() : ""));
    if (f.length > 2) a.add(new Str("notificationClass", f[2].trim()));
    String[] ack = acks.get(id);
    if (ack != null)
    {
      a.add(new Abstime("ackTimestamp", Long.parseLong(ack[0])));
      a.add(new Str("ackUser", ack[1]));
    }
    Obj op = new Op();
    op.setName("ack");
    op.setHref(new Uri(a.getHref().get() + "ack/"));
    a.add(op);
    return a;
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
      // The lease is only echoed back and never enforced, so a watch here lives until it is
      // deleted, whereas an oBIX server may remove a watch whose lease runs out without a poll.
      case "lease":
        return in;
      default:
        return watch(id);
    }
  }

  /** The records of a history from the filter's start on: "time,value" lines. */
  private Obj historyQuery(String name, java.util.List<String> lines, Obj filter)
  {
    // Only the filter's start is applied; the limit and end of an oBIX HistoryFilter are ignored,
    // and the output has no count, start or end, unlike obix:HistoryQueryOut.
    Obj start = filter == null ? null : filter.get("start");
    long from = start == null ? Long.MIN_VALUE : ((Abstime)start).getMillis();
    Obj out = obj("/obix/histories/" + name + "/");
    out.setIs(new Contract("obix:HistoryQueryOut"));
    List data = new List();
    data.setName("data");
    data.setOf(new Contract("obix:HistoryRecord"));
    for (String line : lines)
    {
      int comma = line.indexOf(',');
      if (comma <= 0 || line.startsWith("#")) continue;
      long t = Instant.parse(line.substring(0, comma).trim()).toEpochMilli();
      if (t < from) continue;
      String val = line.substring(comma + 1).trim();
      Obj rec = new Obj();
      Abstime ts = new Abstime("timestamp", t);
      ts.setTz(TimeZone.getDefault().getID());
      rec.add(ts);
      Val v = val.equals("true") || val.equals("false") ? new Obj.Bool() : isReal(val) ? new Obj.Real() : new Str();
      v.setName("value");
      v.decodeVal(val);
      rec.add(v);
      data.add(rec);
    }
    out.add(data);
    return out;
  }

  private static boolean isReal(String s) { try { Double.parseDouble(s); return true; } catch (NumberFormatException e) { return false; } }

  private Obj feed()
  {
    Obj f = new Obj.Feed();
    f.setHref(new Uri("/obix/alarms/"));
    for (int i = 1; i <= alarmLines.size(); i++) f.add(alarm("a" + i));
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

  private final Path folder;
  private final HttpServer http;
  private final Map<String, Val> points = new LinkedHashMap<>();
  private final Map<String, Set<String>> watches = new HashMap<>();
  private final Map<String, Set<String>> changed = new HashMap<>();
  private int watchCount;
  private java.util.List<String> alarmLines = new ArrayList<>();
  private final Map<String, String[]> acks = new HashMap<>();
  private static final String FEED = "#alarms";
}
