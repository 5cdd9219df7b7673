/*
 * Wraps a history import's queued action so the import is first marked in progress, then the
 * action runs, and any throwable from the run is reported to the import as an execute failure with
 * its text.
 */
package com.tridium.obix.driver.history;

import javax.baja.sys.Action;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.util.Invocation;

/**
 * An execute of a history import, queued on the network.
 */
public class ArchiveInvocation
  extends Invocation
{
  public ArchiveInvocation(BObixHistoryImport target, Action action, BValue arg, Context cx)
  {
    super(target, action, arg, cx);
    this.target = target;
  }

  public void run()
  {
    target.executeInProgress();
    try { super.run(); }
    catch (Throwable t) { target.executeFail(t.toString()); }
  }

  private final BObixHistoryImport target;
}
