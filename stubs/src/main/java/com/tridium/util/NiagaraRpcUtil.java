// Stand-in for the host framework: calls a remote-callable method (@NiagaraRpc, for the transport) of the object an ord
// resolves to, with the JSON arguments converted to its parameter types (and the context when the method takes one last),
// when the context's user holds the method's permissions on that object.
package com.tridium.util;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.baja.naming.BOrd;
import javax.baja.rpc.NiagaraRpc;
import javax.baja.rpc.Transport;
import javax.baja.rpc.TransportType;
import javax.baja.security.BPermissions;
import javax.baja.sys.BComponent;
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
      if (obj instanceof BComponent && !((BComponent)obj).getPermissions(cx).has(
          (BPermissions)BPermissions.none.decodeFromString(rpc.permissions())))
        throw new SecurityException("Permission denied: " + method + " on " + target);
      Object[] a = new Object[p.length];
      for (int i = 0; i < args.length(); i++) a[i] = convert(args.get(i), p[i]);
      if (takesCx) a[p.length - 1] = cx;
      return Optional.ofNullable(m.invoke(obj, a));
    }
    throw new NoSuchMethodException("No remote method " + method + " on " + target + " for " + transport);
  }

  /** A JSON value as the parameter type: an object as a map, an array as a list, a number as the primitive. */
  private static Object convert(Object v, Class<?> type)
  {
    if (v instanceof JSONObject && type.isAssignableFrom(Map.class))
    {
      Map<String, Object> m = new LinkedHashMap<>();
      for (Iterator<String> k = ((JSONObject)v).keys(); k.hasNext(); )
      {
        String key = k.next();
        m.put(key, convert(((JSONObject)v).get(key), Object.class));
      }
      return m;
    }
    if (v instanceof JSONArray && type.isAssignableFrom(List.class))
    {
      List<Object> l = new ArrayList<>();
      for (int i = 0; i < ((JSONArray)v).length(); i++) l.add(convert(((JSONArray)v).get(i), Object.class));
      return l;
    }
    if (v instanceof Number)
    {
      Number n = (Number)v;
      if (type == int.class || type == Integer.class) return n.intValue();
      if (type == long.class || type == Long.class) return n.longValue();
      if (type == double.class || type == Double.class) return n.doubleValue();
      if (type == float.class || type == Float.class) return n.floatValue();
    }
    if (v != null && type == String.class) return v.toString();
    return v;
  }

  private static boolean allows(NiagaraRpc rpc, TransportType t)
  {
    for (Transport tr : rpc.transports()) if (tr.type() == t) return true;
    return false;
  }
}
