// Stand-in for the host framework: class helpers.
package com.tridium.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

public final class ClassUtil
{
  /** The nearest type that every given type is (at worst BObject). */
  public static Type getCommonSuperType(Type[] types)
  {
    Type common = types.length == 0 ? null : types[0];
    for (int i = 1; i < types.length && common != null; i++)
      while (common != null && !types[i].is(common)) common = common.getSuperType();
    return common == null || common.isInterface() ? BObject.TYPE : common;
  }

  private ClassUtil() {}
}
