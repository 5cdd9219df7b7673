// Stand-in for the host framework: an ord, a chain of "scheme:body" queries joined by '|', resolved
// from left to right, each by the registered scheme of its id.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

public final class BOrd extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s); }

  public static BOrd make(BOrd base, BOrd child)
  {
    if (base == null || base.isNull()) return child;
    if (child == null || child.isNull()) return base;
    return new BOrd(base.ord + "|" + child.ord);
  }

  public static BOrd make(BOrd base, OrdQuery query) { return make(base, make(query.getScheme() + ":" + query.getBody())); }
  public static BOrd make(String base, String child) { return make(make(base), make(child)); }

  public static BOrd make(OrdQuery[] queries)
  {
    StringBuilder s = new StringBuilder();
    for (OrdQuery q : queries) s.append(s.length() > 0 ? "|" : "").append(q.getScheme()).append(':').append(q.getBody());
    return make(s.toString());
  }

  private BOrd(String ord) { this.ord = ord; }

  public boolean isNull() { return this == NULL; }

  public OrdQuery[] parse()
  {
    if (isNull()) return new OrdQuery[0];
    List<OrdQuery> l = new ArrayList<>();
    for (String part : ord.split("\\|"))
    {
      int c = part.indexOf(':');
      if (c <= 0) throw new SyntaxException("Invalid ord: " + ord);
      String scheme = part.substring(0, c).trim(), body = part.substring(c + 1);
      BOrdScheme s = scheme.equals("slot") ? null : BOrdScheme.lookup(scheme);
      l.add(scheme.equals("slot") ? new SlotPath(body) : s != null ? s.parse(body) : new BasicQuery(scheme, body));
    }
    return l.toArray(new OrdQuery[0]);
  }

  /**
   * This stub returns the ord unchanged, whereas Niagara's normalize rewrites the chain of queries
   * into a shorter equal form, such as merging slot paths.
   */
  public BOrd normalize() { return this; }

  public OrdTarget resolve() { return resolve(null, null); }
  public OrdTarget resolve(BObject base) { return resolve(base, null); }

  public OrdTarget resolve(BObject base, Context cx)
  {
    OrdTarget t = new OrdTarget(null, base == null ? Sys.getStation() : base, cx);
    for (OrdQuery q : parse())
    {
      BOrdScheme scheme = BOrdScheme.lookup(q.getScheme());
      if (scheme == null) throw new UnresolvedException("Unknown ord scheme: " + q.getScheme());
      t = scheme.resolve(t, q);
      if (t == null || t.get() == null) throw new UnresolvedException(ord);
    }
    t.ord = this;
    return t;
  }

  public BObject get() { return resolve().get(); }
  public BObject get(BObject base) { return resolve(base).get(); }
  public BObject get(BObject base, Context cx) { return resolve(base, cx).get(); }

  public String encodeToString() { return ord; }
  public BObject decodeFromString(String s) { return make(s); }
  public String toString() { return ord; }

  private final String ord;

  /** The ord of one query (platform module). */
  public static BOrd make(OrdQuery query) { return make(query.getScheme() + ":" + query.getBody()); }

  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BOrd.class);
  public String toDebugString() { return "BOrd[" + ord + "]"; }

  /** The ord without its host and session parts. */
  public BOrd relativizeToSession()
  {
    java.util.List<OrdQuery> l = new java.util.ArrayList<>();
    for (OrdQuery q : parse()) if (!q.isHost() && !q.isSession()) l.add(q);
    return l.size() == parse().length ? this : make(l.toArray(new OrdQuery[0]));
  }
  public static BOrd make(BOrd base, String child) { return make(base, make(child)); }
  /** The session holding the base: the station's root. */
  public static javax.baja.sys.BComponent toSession(BObject base) { return javax.baja.sys.Sys.getStation(); }
}
