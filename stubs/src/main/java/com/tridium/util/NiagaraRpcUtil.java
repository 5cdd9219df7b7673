// Stand-in for the host framework: calls a remote-callable method (@NiagaraRpc, for the transport) of the object an ord
// resolves to, with the JSON arguments (and the context when the method takes one last).
package com.tridium.util;

import com.tridium.json.JSONArray;

import java.lang.reflect.Method;
import java.util.Optional;

import javax.baja.naming.BOrd;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class NiagaraRpcUtil
{
  private NiagaraRpcUtil() {}

  public static Optional<Object> rpc(TransportType transport, boolean secure, String remoteAddr, BOrd target, String method,
                                     JSONArray args, Context cx) throws Exception
  {
    BObject obj = target.get();
    for (Method m : obj.getClass().getMethods())
    {
      NiagaraRpc rpc = m.getAnnotation(NiagaraRpc.class);
      if (rpc == null || !m.getName().equals(method) || !allows(rpc, transport)) continue;
      Class<?>[] p = m.getParameterTypes();
      boolean takesCx = p.length > 0 && p[p.length - 1] == Context.class;
      if (p.length - (takesCx ? 1 : 0) != args.length()) continue;
      Object[] a = new Object[p.length];
      for (int i = 0; i < args.length(); i++) a[i] = args.get(i);
      if (takesCx) a[p.length - 1] = cx;
      return Optional.ofNullable(m.invoke(obj, a));
    }
    throw new NoSuchMethodException("No remote method " + method + " on " + target + " for " + transport);
  }

  private static boolean allows(NiagaraRpc rpc, TransportType t)
  {
    for (Transport tr : rpc.transports()) if (tr.type() == t) return true;
    return false;
  }
}
