package com.tridium.nd.file;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * When an imported file replaces a local file that exists: when their checksums differ,
 * or when the remote one was changed later.
 */
public final class BFileOverwritePolicy extends BFrozenEnum
{
  public static final BFileOverwritePolicy checksum = new BFileOverwritePolicy(0);
  public static final BFileOverwritePolicy lastModified = new BFileOverwritePolicy(1);
  public static final BFileOverwritePolicy DEFAULT = checksum;

  private BFileOverwritePolicy(int ordinal) { super(ordinal); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileOverwritePolicy.class);
}
