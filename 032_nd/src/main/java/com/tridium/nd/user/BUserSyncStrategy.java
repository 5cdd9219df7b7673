package com.tridium.nd.user;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Which users are copied: only those whose prototype exists here, or all network users,
 * taking the default prototype when theirs is missing.
 */
public final class BUserSyncStrategy extends BFrozenEnum
{
  public static final BUserSyncStrategy prototypeRequired = new BUserSyncStrategy(0);
  public static final BUserSyncStrategy useDefaultPrototype = new BUserSyncStrategy(1);
  public static final BUserSyncStrategy DEFAULT = prototypeRequired;

  private BUserSyncStrategy(int ordinal) { super(ordinal); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUserSyncStrategy.class);
}
