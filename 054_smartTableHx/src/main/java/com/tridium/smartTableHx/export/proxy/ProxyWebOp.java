package com.tridium.smartTableHx.export.proxy;

import javax.baja.naming.OrdTarget;
import javax.baja.web.WebOp;

/** A WebOp outside of a web request: no request or response, the ord of the target. */
public class ProxyWebOp
  extends WebOp
{
  public ProxyWebOp(OrdTarget target)
  {
    super(null, null, target.getOrd(), null, null);
    this.target = target;
  }

  public OrdTarget getTarget() { return target; }

  private final OrdTarget target;
}
