// Stand-in for the oBIX toolkit: an oBIX object (element, name, href, contract list, display, value, children).
package obix;

import java.util.ArrayList;

public class Obj
{
  public Obj() { this(null); }
  public Obj(String name) { this.name = name; }

  public String getElement() { return "obj"; }
  public String getName() { return name; }
  public void setName(String n) { name = n; }
  public Uri getHref() { return href; }
  public void setHref(Uri h) { href = h; }
  public Contract getIs() { return is; }
  public void setIs(Contract c) { is = c; }
  public boolean is(Uri u) { return is != null && is.contains(u); }
  public String getDisplay() { return display; }
  public void setDisplay(String d) { display = d; }
  public String toDisplayString() { return display != null ? display : toString(); }
  public Obj getParent() { return parent; }

  public Obj add(Obj kid) { kid.parent = this; kids.add(kid); return kid; }
  public Obj get(String name)
  {
    for (Obj k : kids) if (name.equals(k.name)) return k;
    return null;
  }
  public Obj[] list() { return kids.toArray(new Obj[0]); }
  public int size() { return kids.size(); }

  public boolean isVal() { return this instanceof Val; }
  public boolean isErr() { return this instanceof Err; }
  public boolean isNull() { return nul; }
  public void setNull(boolean b) { nul = b; }
  public boolean isRef() { return this instanceof Ref; }
  public boolean isStr() { return this instanceof Str; }
  public boolean isAbstime() { return this instanceof Abstime; }
  public boolean isBool() { return this instanceof Bool; }
  public boolean isEnum() { return this instanceof Enum; }
  public boolean isInt() { return this instanceof Int; }
  public boolean isReal() { return this instanceof Real; }
  public boolean isReltime() { return this instanceof Reltime; }
  public boolean isList() { return this instanceof List; }

  /** The string of a str child or of this str. */
  public String getStr() { return this instanceof Str ? ((Str)this).val : null; }

  public void dump() { System.out.println(obix.io.ObixEncoder.toString(this)); }
  public String toString() { return getElement() + (name != null ? " " + name : "") + (href != null ? " " + href : ""); }

  /** Makes an empty object of the given element name. */
  public static Obj make(String elem)
  {
    switch (elem)
    {
      case "str": return new Str();
      case "bool": return new Bool();
      case "int": return new Int();
      case "real": return new Real();
      case "enum": return new Enum();
      case "abstime": return new Abstime();
      case "reltime": return new Reltime();
      case "uri": return new Val.UriVal();
      case "list": return new List();
      case "ref": return new Ref();
      case "err": return new Err();
      case "op": return new Op();
      case "feed": return new Feed();
      default: return new Obj();
    }
  }

  public static class Ref extends Obj { public String getElement() { return "ref"; } }
  public static class Err extends Obj { public String getElement() { return "err"; } }
  public static class Feed extends Obj { public String getElement() { return "feed"; } }
  public static class Bool extends Val { public String getElement() { return "bool"; } public boolean getBool() { return "true".equals(val); } }
  public static class Int extends Val { public String getElement() { return "int"; } }
  public static class Real extends Val { public String getElement() { return "real"; } }
  public static class Enum extends Val { public String getElement() { return "enum"; } }
  public static class Reltime extends Val { public String getElement() { return "reltime"; } }

  String name, display;
  Uri href;
  Contract is;
  Obj parent;
  boolean nul;
  ArrayList<Obj> kids = new ArrayList<>();
}
