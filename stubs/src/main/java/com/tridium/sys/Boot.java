// Stand-in for the host framework: the station start. Loads the registries, builds the station from
// the station file, starts it (services first), then reads shell commands on standard input, the part
// that the host's own shell and Workbench play.
package com.tridium.sys;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.ui.BDialog;
import javax.baja.workbench.view.BWbView;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.js.BIJavaScript;
import javax.baja.web.js.BJsBuild;

public final class Boot
{
  public static void main(String[] args) throws Exception
  {
    BStation station = boot(new File(args.length > 0 ? args[0] : "station/station.txt"));
    System.out.println("Station " + station.getStationName() + " started");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; )
    {
      if (!command(line, System.out)) break;
      System.out.flush();
    }
    station.stop();
  }

////////////////////////////////////////////////////////////////
// Station
////////////////////////////////////////////////////////////////

  /** Reads the station file, builds the station and starts it. */
  public static BStation boot(File file) throws Exception
  {
    Sys.getRegistry();
    if (Sys.getStation() != null) Sys.getStation().stop();
    BStation station = new BStation();
    station.mount();
    for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
    {
      List<String> t = tokens(raw);
      if (t.isEmpty() || t.get(0).startsWith("#")) continue;
      String path = t.get(0);
      BValue value = path.equals("/") ? station : (BValue)Sys.getType(t.get(1)).getInstance();
      int first = 2;
      if (value instanceof BSimple && t.size() > 2) { value = (BValue)((BSimple)value).decodeFromString(t.get(2)); first = 3; }
      if (value instanceof BComplex)
        for (String kv : t.subList(first, t.size()))
        {
          int eq = kv.indexOf('=');
          setProperty((BComplex)value, kv.substring(0, eq), kv.substring(eq + 1));
        }
      if (value == station) continue;
      int slash = path.lastIndexOf('/');
      BComplex parent = (BComplex)resolve(station, path.substring(0, Math.max(1, slash)));
      Property frozen = parent.getProperty(path.substring(slash + 1));
      if (frozen != null && frozen.isFrozen()) parent.set(frozen, value);
      else try { ((BComponent)parent).add(path.substring(slash + 1), value); }
      catch (IllegalArgumentException e) { System.out.println("error: " + raw + ": " + e.getMessage()); }
    }
    station.saver = () -> save(station, file);
    Sys.setStation(station, false);
    BValue services = station.get("Services");
    if (services instanceof BComponent) ((BComponent)services).start();
    station.start();
    stationStarted(station);
    Sys.setStation(station, true);
    return station;
  }

  private static void stationStarted(BComponent c)
  {
    try { c.stationStarted(); }
    catch (Exception e) { Sys.log.warning("stationStarted failed: " + c.getSlotPath() + ": " + e); }
    for (BComponent k : c.getChildComponents()) stationStarted(k);
  }

  /** Writes the station back in the station file's form. */
  static void save(BStation station, File file) throws IOException
  {
    try (PrintWriter out = new PrintWriter(file, "UTF-8"))
    {
      out.println("# path type [value | name=value ...]");
      write(station, "/", out);
    }
  }

  private static void write(BComplex c, String path, PrintWriter out) throws IOException
  {
    StringBuilder line = new StringBuilder(path).append(' ').append(c.getType());
    List<Property> children = new ArrayList<>();
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if ((c.getFlags(p) & Flags.TRANSIENT) != 0 || v == null) continue;
      if (p.isDynamic() || v instanceof BComplex) children.add(p);
      else line.append(' ').append(p.getName()).append('=').append(quote(((BSimple)v).encodeToString()));
    }
    out.println(line);
    for (Property p : children)
    {
      BValue v = c.get(p);
      String kid = (path.endsWith("/") ? path : path + "/") + p.getName();
      if (v instanceof BComplex) write((BComplex)v, kid, out);
      else out.println(kid + ' ' + v.getType() + ' ' + quote(((BSimple)v).encodeToString()));
    }
  }

  private static String quote(String s) { return s.isEmpty() || s.matches(".*[\\s\"].*") ? '"' + s.replace("\"", "\\\"") + '"' : s; }

  private static void setProperty(BComplex c, String name, String text) throws IOException
  {
    Property p = c.getProperty(name);
    if (p == null) throw new IllegalArgumentException("No property " + name + " on " + c.getType());
    c.set(p, (BValue)((BSimple)c.get(p)).decodeFromString(text));
  }

  /** A slot path from the station ("/a/b"), or any ord. */
  static BObject resolve(BStation station, String path)
  {
    return BOrd.make(path.startsWith("/") ? "slot:" + path : path).get(station);
  }

  static List<String> tokens(String line)
  {
    List<String> t = new ArrayList<>();
    StringBuilder cur = null;
    boolean quoted = false;
    for (int i = 0; i < line.length(); ++i)
    {
      char ch = line.charAt(i);
      if (quoted)
      {
        if (ch == '\\' && i + 1 < line.length()) cur.append(line.charAt(++i));
        else if (ch == '"') quoted = false;
        else cur.append(ch);
      }
      else if (Character.isWhitespace(ch)) { if (cur != null) { t.add(cur.toString()); cur = null; } }
      else
      {
        if (cur == null) cur = new StringBuilder();
        if (ch == '"') quoted = true; else cur.append(ch);
      }
    }
    if (cur != null) t.add(cur.toString());
    return t;
  }

////////////////////////////////////////////////////////////////
// Shell
////////////////////////////////////////////////////////////////

  /** Runs one shell command; false when the shell is to quit. */
  public static boolean command(String line, PrintStream out)
  {
    List<String> t = tokens(line);
    if (t.isEmpty()) return true;
    BStation station = Sys.getStation();
    try
    {
      switch (t.get(0))
      {
        case "quit": case "exit": return false;
        case "help":
          out.println("ls <path> | get <path> <prop> | set <path> <prop> <value> | invoke <path> <action> [arg]");
          out.println("resolve <ord> | agents <path|type> | view <path|type> [agent] | command <label> [answer...] | jsbuild <type> | tags <path> | save | quit");
          break;
        case "ls": list(resolve(station, arg(t, 1, "/")), out); break;
        case "get": out.println(format(((BComplex)resolve(station, arg(t, 1, null))).get(arg(t, 2, null)))); break;
        case "set":
        {
          BComplex c = (BComplex)resolve(station, arg(t, 1, null));
          validate(c, arg(t, 2, null), arg(t, 3, null));
          setProperty(c, arg(t, 2, null), arg(t, 3, null));
          out.println(format(c.get(t.get(2))));
          break;
        }
        case "invoke":
        {
          BComponent c = (BComponent)resolve(station, arg(t, 1, null));
          Action a = c.getAction(arg(t, 2, null));
          if (a == null && c.get(t.get(2)) instanceof javax.baja.sys.BAction)
          {
            javax.baja.sys.BAction da = (javax.baja.sys.BAction)c.get(t.get(2));
            BValue def = da.getParameterDefault();
            BValue r = da.invoke(c, t.size() > 3 && def instanceof BSimple ? (BValue)((BSimple)def).decodeFromString(t.get(3)) : def);
            out.println(r == null ? "ok" : format(r));
            break;
          }
          if (a == null) throw new IllegalArgumentException("No action " + t.get(2) + " on " + c.getType());
          BValue param = null;
          if (t.size() > 3)
          {
            BValue def = a.getParameterDefault();
            if (!(def instanceof BSimple)) throw new IllegalArgumentException("Action " + a.getName() + " takes no text argument");
            param = (BValue)((BSimple)def).decodeFromString(t.get(3));
          }
          BValue r = c.invoke(a, param, null);
          out.println(r == null ? "ok" : format(r));
          break;
        }
        case "save": station.save(); out.println("saved"); break;
        case "resolve": out.println(format(BOrd.make(line.trim().substring(7).trim()).get(station))); break;
        case "agents":
          for (AgentInfo a : agentsOf(station, arg(t, 1, null)).list()) out.println(a.getAgentId());
          break;
        case "view": view(station, t, out); break;
        case "command": command(t, out); break;
        case "tags": tags((BComponent)resolve(station, arg(t, 1, null)), out); break;
        case "jsbuild":
        {
          BJsBuild b = BJsBuild.get(Sys.getType(arg(t, 1, null)));
          out.println("id: " + b.getId());
          for (BOrd f : b.getFiles()) out.println("file: " + f);
          for (Type d : b.getDependencies()) out.println("depends: " + d);
          break;
        }
        default: out.println("error: unknown command " + t.get(0) + " (try help)");
      }
    }
    catch (Exception e)
    {
      out.println("error: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
    }
    return true;
  }

  private static String arg(List<String> t, int i, String def)
  {
    if (i < t.size()) return t.get(i);
    if (def == null) throw new IllegalArgumentException("missing argument " + i);
    return def;
  }

  private static AgentList agentsOf(BStation station, String target)
  {
    if (!target.startsWith("/") && Sys.getRegistry().hasType(target))
      return Sys.getRegistry().getAgents(Sys.getRegistry().getType(target));
    return resolve(station, target).getAgents(null);
  }

  /** Opens the default (or named) agent on the target and prints what it holds. */
  private static void view(BStation station, List<String> t, PrintStream out)
  {
    AgentList agents = agentsOf(station, arg(t, 1, null));
    AgentInfo info = t.size() > 2 ? agents.get(agents.indexOf(t.get(2))) : agents.getDefault();
    if (info == null) throw new IllegalArgumentException("no agent on " + t.get(1));
    BObject agent = info.getInstance();
    out.println("agent: " + info.getAgentId());
    if (agent instanceof BIJavaScript) out.println("js: " + ((BIJavaScript)agent).getJsInfo(null));
    if (agent instanceof BWbView)
    {
      if (openView != null) openView.deactivated();
      openView = (BWbView)agent;
      openView.loadValue(target(station, t.get(1)), null);
      out.print(openView.dump());
    }
    if (agent instanceof javax.baja.workbench.fieldeditor.BWbFieldEditor)
    {
      javax.baja.workbench.fieldeditor.BWbFieldEditor fe = (javax.baja.workbench.fieldeditor.BWbFieldEditor)agent;
      fe.loadValue(target(station, t.get(1)), null);
      out.print(fe.dump());
    }
    if (agent instanceof javax.baja.hx.BHxView) hxView((javax.baja.hx.BHxView)agent, station, t.get(1), out);
  }

  /** Runs a command of the open view; the further arguments answer the dialogs it opens, in turn. */
  private static void command(List<String> t, PrintStream out) throws Exception
  {
    if (openView == null) throw new IllegalStateException("no view open");
    BDialog.answer(t.subList(Math.min(2, t.size()), t.size()).toArray(new String[0]));
    openView.invokeCommand(arg(t, 1, null));
    out.print(openView.dump());
  }

  private static BWbView openView;

  private static void list(BObject x, PrintStream out)
  {
    if (!(x instanceof BComplex)) { out.println(format(x)); return; }
    BComplex c = (BComplex)x;
    out.println(c.getType() + (c.getSlotPath() == null ? "" : " " + c.getSlotPath()));
    for (Slot s : c.getSlotsArray())
    {
      String kind = s.isProperty() ? "property" : s.isAction() ? "action" : "topic";
      String value = "";
      if (s.isProperty())
      {
        BValue v = c.get(s.asProperty());
        value = v == null ? " null" : " " + v.getType() + (v instanceof BSimple ? " = " + format(v) : "");
      }
      out.println("  " + s.getName() + " (" + kind + ")" + value);
    }
  }

  static String format(BObject v)
  {
    if (v == null) return "null";
    if (v instanceof javax.baja.collection.BITable) return formatTable((javax.baja.collection.BITable<?>)v);
    if (v instanceof BSimple)
    {
      try { return ((BSimple)v).encodeToString(); } catch (IOException e) { return v.toString(); }
    }
    if (v instanceof BComplex && ((BComplex)v).getSlotPath() != null) return v.getType() + " " + ((BComplex)v).getSlotPath();
    return v.toString();
  }

  /** Prints the tags and relations of a component, direct and implied by the tag dictionaries. */
  private static void tags(BComponent c, PrintStream out)
  {
    for (javax.baja.tag.Tag tag : c.tags().getAll()) out.println(tag.getId() + " = " + format((BObject)tag.getValue()));
    for (javax.baja.tag.Relation r : c.relations().getAll())
      out.println(r.getId() + (r.isInbound() ? " <- " : " -> ") + format((BObject)r.getEndpoint()));
  }

  /** Runs the check that the component holding the property has for the change, as the host does before a set. */
  private static void validate(BComplex c, String name, String text) throws IOException
  {
    Property p = c.getProperty(name), in = p;
    if (p == null) return;
    BComplex owner = c;
    while (!(owner instanceof BComponent) && owner.getParent() != null) { in = owner.getPropertyInParent(); owner = owner.getParent(); }
    javax.baja.sys.IPropertyValidator check = owner instanceof BComponent ? ((BComponent)owner).getPropertyValidator(in, null) : null;
    BValue v = (BValue)((BSimple)c.get(p)).decodeFromString(text);
    if (check != null) check.validateSet(javax.baja.sys.Validatable.make(c, java.util.Map.of(name, v)), null);
  }

  private Boot() {}

  /** A table as a header of column names and one line a row, cells joined by " | ". */
  static String formatTable(javax.baja.collection.BITable<?> table)
  {
    javax.baja.collection.Column[] cols = table.getColumns().list();
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < cols.length; i++) s.append(i > 0 ? " | " : "").append(cols[i].getName());
    int rows = 0;
    try (javax.baja.collection.TableCursor<?> c = table.cursor())
    {
      while (c.next())
      {
        s.append(s.length() > 0 ? "\n" : "");
        if (cols.length == 0) s.append(format((BObject)c.get()));
        for (int i = 0; i < cols.length; i++) s.append(i > 0 ? " | " : "").append(format((BObject)c.row().cell(cols[i])));
        rows++;
      }
    }
    return s.append(s.length() > 0 ? "\n" : "").append("(").append(rows).append(" rows)").toString();
  }

  /** Writes the HTML view (e.g. an hx field editor) of the target as a page would hold it. */
  /** The component at a path, or an instance of a type spec, that a view opens on. */
  private static BObject target(BStation station, String target)
  {
    return target.startsWith("/") ? resolve(station, target) : Sys.getType(target).getInstance();
  }

  private static void hxView(javax.baja.hx.BHxView view, BStation station, String target, PrintStream out)
  {
    BObject value = target(station, target);
    java.io.StringWriter html = new java.io.StringWriter();
    try { view.write(new javax.baja.hx.HxOp(null, new javax.baja.naming.OrdTarget(null, value, null), null, html, null)); }
    catch (Exception e) { throw new IllegalStateException(e); }
    out.println(html);
  }
}
