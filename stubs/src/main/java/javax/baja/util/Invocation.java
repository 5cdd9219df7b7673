// Stand-in for the host framework: an action invocation on a component, to be run later by a worker.
package javax.baja.util;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;

public class Invocation implements Runnable
{
  public Invocation(BComponent target, Action action, BValue arg, Context cx)
  {
    this.target = target; this.action = action; this.arg = arg; this.cx = cx;
  }

  public void run() { target.runAction(action, arg, cx); }

  public BComponent getTarget() { return target; }
  public Action getAction() { return action; }

  private final BComponent target;
  private final Action action;
  private final BValue arg;
  private final Context cx;
}
