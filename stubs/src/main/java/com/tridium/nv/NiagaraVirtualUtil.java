// Stand-in for the host framework: helpers of virtual components.
package com.tridium.nv;

import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Type;
import javax.baja.virtual.VirtualPath;

public final class NiagaraVirtualUtil
{
  /** The child of that name when it is of the type, else a new instance of the type. */
  public static BComponent findInstance(BComponent parent, String name, Type type)
  {
    BValue v = parent == null ? null : parent.get(name);
    return v != null && v.getType().is(type) ? (BComponent)v : (BComponent)type.getInstance();
  }

  /** The virtual path of a remote station's slot ord, relative to the base slot ord (slot:/ for the root). */
  public static VirtualPath fromServerOrdToClientVirtual(BOrd base, BOrd slotOrd)
  {
    StringBuilder s = new StringBuilder();
    for (OrdQuery q : slotOrd.parse()) if (q instanceof SlotPath) s.append(s.length() > 0 && !s.toString().endsWith("/") ? "/" : "").append(q.getBody());
    String body = s.toString();
    String b = base.parse().length > 0 ? base.parse()[0].getBody() : "/";
    if (body.startsWith("/") && !b.equals("/") && body.startsWith(b)) body = body.substring(b.length());
    return new VirtualPath(body.startsWith("/") || body.startsWith("..") ? body : "/" + body);
  }

  private NiagaraVirtualUtil() {}
}
