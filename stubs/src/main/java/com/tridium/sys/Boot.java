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
    // Unlike a Niagara station, which keeps its component tree in config.bog, this stub builds the
    // station from a plain text file of whitespace-separated lines: a slot path, a type spec, then
    // either one encoded simple value or name=value properties. save() writes the station back in
    // this same text form.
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
    start(station);
    return station;
  }

  /** Starts the station: its services first, then the rest, then tells each component that the station started. */
  public static void start(BStation station)
  {
    Sys.setStation(station, false);
    BValue services = station.get("Services");
    if (services instanceof BComponent) ((BComponent)services).start();
    station.start();
    stationStarted(station);
    Sys.setStation(station, true);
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
    return ord(path).get(station);
  }

  /** The ord of a slot path ("/..."), or the ord given. */
  private static BOrd ord(String path)
  {
    return BOrd.make(path.startsWith("/") ? "slot:" + path : path);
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
        case "quit": case "exit": quit(out); return false;
        case "help":
          out.println("ls <path> | get <path> <prop> | set <path> <prop> <value> | invoke <path> <action> [arg]");
          out.println("resolve <ord> | agents <path|type> | view <ord|type>[?params] [agent] | command <label> [answer...] | jsbuild <type> | tags <path> | save | quit");
          out.println("type <n> <text> | tick <label> | select <n> <row>... | click <label> [answer...] | apply | post <name=value>... | fire <event> [name=value]... | export <path> <exporter> <file>");
          break;
        case "ls": list(resolve(station, arg(t, 1, "/")), out); break;
        case "get": out.println(format(((BComplex)resolve(station, arg(t, 1, null))).get(arg(t, 2, null)))); break;
        case "set":
        {
          BComplex c = (BComplex)resolve(station, arg(t, 1, null));
          Property p = c.getProperty(arg(t, 2, null));
          if (p == null) throw new IllegalArgumentException("No property " + t.get(2) + " on " + c.getType());
          BValue v = argument(null, c.get(p), t.subList(Math.min(3, t.size()), t.size()));
          validate(c, p, v);
          c.set(p, v);
          out.println(format(c.get(p)));
          break;
        }
        case "invoke":
        {
          BComponent c = (BComponent)resolve(station, arg(t, 1, null));
          Action a = c.getAction(arg(t, 2, null));
          List<String> words = t.subList(Math.min(3, t.size()), t.size());
          if (a == null && c.get(t.get(2)) instanceof javax.baja.sys.BAction)
          {
            javax.baja.sys.BAction da = (javax.baja.sys.BAction)c.get(t.get(2));
            BValue r = da.invoke(c, argument(da.getParameterType(), da.getParameterDefault(), words));
            out.println(r == null ? "ok" : format(r));
            break;
          }
          if (a == null) throw new IllegalArgumentException("No action " + t.get(2) + " on " + c.getType());
          BValue r = c.invoke(a, argument(a.getParameterType(), a.getParameterDefault(), words), null);
          out.println(r == null ? "ok" : format(r));
          break;
        }
        case "save": station.save(); out.println("saved"); break;
        case "resolve": out.println(format(BOrd.make(line.trim().substring(7).trim()).get(station))); break;
        case "agents":
          for (AgentInfo a : agentsOf(station, arg(t, 1, null)).list()) out.println(a.getAgentId());
          break;
        case "view": view(station, t, out); break;
        case "command": case "click": command(t, out); break;
        case "type": case "tick": case "select":
          if (open == null) throw new IllegalStateException("no view open");
          javax.baja.ui.UserInput.act(open, t);
          out.print(open.dump());
          break;
        case "apply": apply(station, out); break;
        case "post": case "fire": hxPost(t, out); break;
        case "export": export(station, t, out); break;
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

  /**
   * Opens the default (or named) agent on the target and prints what it holds. The target is an ord (or a type
   * spec); view parameters follow it as the host passes them: "<ord>|view:[agent]?name=value;..." or "<path>?name=value;...".
   */
  private static void view(BStation station, List<String> t, PrintStream out) throws Exception
  {
    String target = arg(t, 1, null), agentId = t.size() > 2 ? t.get(2) : null, params = "";
    int v = target.indexOf("|view:"), q = target.indexOf('?');
    if (v >= 0)
    {
      String body = target.substring(v + 6);
      target = target.substring(0, v);
      int p = body.indexOf('?');
      if (p >= 0) { params = body.substring(p); body = body.substring(0, p); }
      if (agentId == null && !body.isEmpty()) agentId = body;
    }
    else if (target.startsWith("/") && q > 0) { params = target.substring(q); target = target.substring(0, q); }
    AgentList agents = agentsOf(station, target);
    AgentInfo info = agentId == null ? agents.getDefault() : agents.indexOf(agentId) < 0 ? null : agents.get(agents.indexOf(agentId));
    if (info == null) throw new IllegalArgumentException("no agent " + (agentId == null ? "" : agentId + " ") + "on " + target);
    BObject agent = info.getInstance();
    out.println("agent: " + info.getAgentId());
    if (agent instanceof BIJavaScript) out.println("js: " + ((BIJavaScript)agent).getJsInfo(null));
    if (open instanceof BWbView) ((BWbView)open).deactivated();
    open = null; openHx = null; openPath = target;
    if (agent instanceof BWbView)
    {
      BWbView view = (BWbView)agent;
      boolean type = !target.startsWith("/") && Sys.getRegistry().hasType(target);
      shell = new javax.baja.workbench.BWbShell(BOrd.make((type ? "" : ord(target) + "|") + "view:" + info.getAgentId() + params));
      shell.setView(view);
      open = view;
      view.loadValue(openValue = target(station, target), null);
      out.print(view.dump());
    }
    if (agent instanceof javax.baja.workbench.fieldeditor.BWbFieldEditor)
    {
      javax.baja.workbench.fieldeditor.BWbFieldEditor fe = (javax.baja.workbench.fieldeditor.BWbFieldEditor)agent;
      open = fe;
      openValue = target(station, target);
      Held held = held(station);
      fe.loadValue(openValue, held == null ? null : new javax.baja.sys.BasicContext(null, held.parent().getSlotFacets(held.property())));
      out.print(fe.dump());
    }
    if (agent instanceof javax.baja.hx.BHxView)
    {
      openHx = (javax.baja.hx.BHxView)agent;
      openValue = target(station, target);
      out.println(hx(null, new java.util.HashMap<>()));
    }
  }

  /**
   * Runs a command of the open view; the further arguments answer the dialogs it opens, in turn. A hyperlink
   * of the view's shell opens its ord as the window goes there.
   */
  private static void command(List<String> t, PrintStream out) throws Exception
  {
    if (open == null) throw new IllegalStateException("no view open");
    BDialog.answer(t.subList(Math.min(2, t.size()), t.size()).toArray(new String[0]));
    javax.baja.workbench.BWbShell s = javax.baja.workbench.BWbShell.getWbShell(open);
    BOrd link = s == null ? null : s.getHyperlink();
    javax.baja.ui.UserInput.click(open, arg(t, 1, null));
    if (s != null && s.getHyperlink() != link) view(Sys.getStation(), List.of("view", s.getHyperlink().toString()), out);
    else out.print(open.dump());
  }

  /** Saves the open field editor and sets its value on the property it was opened on (a type's value is printed only). */
  private static void apply(BStation station, PrintStream out) throws Exception
  {
    if (!(open instanceof javax.baja.workbench.fieldeditor.BWbFieldEditor)) throw new IllegalStateException("no field editor open");
    BObject v = ((javax.baja.workbench.fieldeditor.BWbFieldEditor)open).saveValue();
    setBack(station, v);
    out.println(format(v));
  }

  /** Sets the saved value in place of the value opened: on the property that holds it. */
  private static void setBack(BStation station, BObject v)
  {
    Held held = held(station);
    if (held != null && v instanceof BValue && held.parent().get(held.property()) != v) held.parent().set(held.property(), ((BValue)v).newCopy());
  }

  /** The property that holds the value opened, and its parent: the value's own, else the last name of its slot path; null when none. */
  private static Held held(BStation station)
  {
    BComplex parent = openValue instanceof BComplex ? ((BComplex)openValue).getParent() : null;
    Property p = parent == null ? null : ((BComplex)openValue).getPropertyInParent();
    int slash = openPath.lastIndexOf('/');
    if (parent == null && openPath.startsWith("/") && slash >= 0)
    {
      parent = (BComplex)resolve(station, openPath.substring(0, Math.max(1, slash)));
      p = parent.getProperty(openPath.substring(slash + 1));
    }
    return p == null ? null : new Held(parent, p);
  }

  private record Held(BComplex parent, Property property) {}

  /**
   * Posts the form of the open hx view ("post": a field editor saves the value onto the property; a view writes
   * its page again) or fires one of its events ("fire <event id>", the ids its page writes), with the fields given.
   */
  private static void hxPost(List<String> t, PrintStream out) throws Exception
  {
    if (openHx == null) throw new IllegalStateException("no hx view open");
    boolean fire = t.get(0).equals("fire");
    java.util.Map<String, String> form = new java.util.HashMap<>();
    for (String kv : t.subList(fire ? 2 : 1, t.size()))
    {
      int eq = kv.indexOf('=');
      if (eq <= 0) throw new IllegalArgumentException("not a form field: " + kv);
      form.put(kv.substring(0, eq), kv.substring(eq + 1));
    }
    if (fire)
    {
      javax.baja.hx.Command c = openHx.getEvent(arg(t, 1, null));
      if (c == null) throw new IllegalArgumentException("No event " + t.get(1));
      out.println(hx(c, form));
    }
    else if (openHx instanceof javax.baja.hx.BHxFieldEditor)
    {
      java.io.StringWriter html = new java.io.StringWriter();
      BObject v = ((javax.baja.hx.BHxFieldEditor)openHx).save(new javax.baja.hx.HxOp(null, new javax.baja.naming.OrdTarget(null, openValue, null), form, html, null));
      setBack(Sys.getStation(), v);
      openValue = v;
      out.println(format(v));
    }
    else out.println(hx(null, form));
  }

  /** Writes the open hx view's page (or runs the event's command) with the posted form; gives what it writes. */
  private static String hx(javax.baja.hx.Command event, java.util.Map<String, String> form) throws Exception
  {
    java.io.StringWriter html = new java.io.StringWriter();
    javax.baja.hx.HxOp op = new javax.baja.hx.HxOp(null, new javax.baja.naming.OrdTarget(null, openValue, null), form, html, null);
    if (event != null) event.handle(op); else openHx.write(op);
    op.getHtmlWriter().flush();
    return html.toString();
  }

  /** Runs the exporter, an agent on the target, into the file. */
  private static void export(BStation station, List<String> t, PrintStream out) throws Exception
  {
    String type = arg(t, 2, null);
    if (agentsOf(station, arg(t, 1, null)).indexOf(type) < 0) throw new IllegalArgumentException("no agent " + type + " on " + t.get(1));
    javax.baja.file.BExporter exporter = (javax.baja.file.BExporter)Sys.getType(type).getInstance();
    javax.baja.naming.OrdTarget target = ord(t.get(1)).resolve(station);
    File file = new File(arg(t, 3, null));
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    exporter.export(javax.baja.file.ExportOp.make(target, bytes));
    Files.write(file.toPath(), bytes.toByteArray());
    out.println("exported " + t.get(3));
  }

  /** The Workbench closes: its running tool services stop. */
  private static void quit(PrintStream out)
  {
    try { javax.baja.workbench.tool.BWbService.getManager().stopAll(); }
    catch (Exception e) { out.println("error: " + e); }
  }

  /**
   * The argument of an action as its parameter type: a simple from its text; a struct (or the component the action
   * takes) from "prop=value" words, as in the station file, set on a copy of the default. None is given only when none is taken.
   */
  private static BValue argument(Type type, BValue def, List<String> words) throws IOException
  {
    if (words.isEmpty() && (type != null || def != null)) throw new IllegalArgumentException("missing argument: " + (type != null ? type : def.getType()));
    if (words.isEmpty()) return null;
    boolean props = words.stream().allMatch(w -> w.indexOf('=') > 0);
    BValue base = def instanceof BComplex ? def : type != null && type.isComplex() ? (BValue)type.getInstance() : null;
    if (props && base != null)
    {
      BComplex c = (BComplex)base.newCopy();
      for (String kv : words) setProperty(c, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
      return c;
    }
    Type simple = type != null && type.isSimple() ? type : def instanceof BSimple ? def.getType() : null;
    if (simple == null) throw new IllegalArgumentException("the argument is " + (base == null ? "none" : "prop=value ... of " + base.getType()));
    if (words.size() != 1) throw new IllegalArgumentException("one " + simple + " argument");
    BSimple s = def instanceof BSimple && def.getType() == simple ? (BSimple)def : (BSimple)simple.getInstance();
    return (BValue)s.decodeFromString(words.get(0));
  }

  private static javax.baja.ui.BWidget open;
  private static javax.baja.workbench.BWbShell shell;
  private static javax.baja.hx.BHxView openHx;
  private static String openPath;
  private static BObject openValue;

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
  private static void validate(BComplex c, Property p, BValue v)
  {
    Property in = p;
    BComplex owner = c;
    while (!(owner instanceof BComponent) && owner.getParent() != null) { in = owner.getPropertyInParent(); owner = owner.getParent(); }
    javax.baja.sys.IPropertyValidator check = owner instanceof BComponent ? ((BComponent)owner).getPropertyValidator(in, null) : null;
    if (check != null) check.validateSet(javax.baja.sys.Validatable.make(c, java.util.Map.of(p.getName(), v)), null);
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

  /** The object at a path or ord, or an instance of a type spec, that a view opens on. */
  private static BObject target(BStation station, String target)
  {
    return target.startsWith("/") || !Sys.getRegistry().hasType(target) ? resolve(station, target) : Sys.getType(target).getInstance();
  }
}
