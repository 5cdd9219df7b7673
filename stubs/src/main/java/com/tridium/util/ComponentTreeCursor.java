// Stand-in for the host framework: walks the components below a root, depth first.
package com.tridium.util;

import java.util.ArrayDeque;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

public class ComponentTreeCursor
{
  public ComponentTreeCursor(BComponent root, Context cx) { for (BComponent c : root.getChildComponents()) stack.push(c); }

  public boolean next()
  {
    if (stack.isEmpty()) return false;
    cur = stack.pop();
    BComponent[] kids = cur.getChildComponents();
    for (int i = kids.length - 1; i >= 0; i--) stack.push(kids[i]);
    return true;
  }

  public boolean next(Class<?> cls)
  {
    while (next()) if (cls.isInstance(cur)) return true;
    return false;
  }

  public BComponent get() { return cur; }

  private final ArrayDeque<BComponent> stack = new ArrayDeque<>();
  private BComponent cur;
}
