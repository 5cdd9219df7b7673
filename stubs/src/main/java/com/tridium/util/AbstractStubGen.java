// Stand-in for the host framework: gives a class that can be made for an abstract type: the nearest registered
// concrete type that is it, else its nearest concrete super class.
package com.tridium.util;

import java.lang.reflect.Modifier;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;

public final class AbstractStubGen
{
  public static Class<?> getConcreteClass(Class<?> cls)
  {
    Class<?> best = null;
    int bestHops = Integer.MAX_VALUE;
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(Sys.loadType(cls).getTypeInfo()))
    {
      Class<?> c = Sys.getRegistry().loadClass(t);
      int hops = 0;
      for (Class<?> s = c; s != null && s != cls; s = s.getSuperclass()) hops++;
      if (hops < bestHops) { best = c; bestHops = hops; }
    }
    if (best != null) return best;
    for (Class<?> s = cls; s != null; s = s.getSuperclass())
      if (!Modifier.isAbstract(s.getModifiers()) && !s.isInterface()) return s;
    throw new IllegalArgumentException("No concrete class for " + cls.getName());
  }

  private AbstractStubGen() {}
}
