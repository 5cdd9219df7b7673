// Stand-in for the host framework: the "slot:" ord scheme, walking property names from the station
// root ("/a/b") or from the base component ("a/b", ".." for the parent).
package com.tridium.sys.schemes;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SlotPath;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSlotScheme extends BOrdScheme
{
  public static final BSlotScheme INSTANCE = new BSlotScheme();
  private BSlotScheme() { super("slot"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    SlotPath path = query instanceof SlotPath ? (SlotPath)query : new SlotPath(query.getBody());
    BObject x = path.isAbsolute() ? rootOf(base) : base.get();
    for (String name : path.getNames())
    {
      if (name.equals("..")) { x = x instanceof BComplex ? ((BComplex)x).getParent() : null; }
      else
      {
        BValue v = x instanceof BComplex ? ((BComplex)x).get(name) : null;
        if (v == null) throw new UnresolvedException("No slot \"" + name + "\" in " + path);
        x = v;
      }
      if (x == null) throw new UnresolvedException(path.toString());
    }
    return new OrdTarget(base, x);
  }

  private static BObject rootOf(OrdTarget base)
  {
    BObject x = base == null ? null : base.get();
    if (x == null) return Sys.getStation();
    while (x instanceof BComplex && ((BComplex)x).getParent() != null) x = ((BComplex)x).getParent();
    return x;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSlotScheme.class);
}
