// Stand-in for the host framework (oBIX driver): the subscription state of an oBIX proxy or import.
package com.tridium.obix.driver.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BObixSubscription extends BFrozenEnum
{
  public static final BObixSubscription unsubscribed = new BObixSubscription(0);
  public static final BObixSubscription subscribed = new BObixSubscription(1);
  public static final BObixSubscription pending = new BObixSubscription(2);
  public static final BObixSubscription DEFAULT = unsubscribed;

  private BObixSubscription(int ordinal) { super(ordinal); }

  public boolean isSubscribed() { return this == subscribed; }
  public boolean isPending() { return this == pending; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BObixSubscription.class);
}
