/*
 * Frozen enum with two clock sync choices for Windows: none at ordinal 0 and ntp at ordinal 1,
 * with ntp as the default.
 */
package com.tridium.platform.win32;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNtpSyncPolicyWin32 is how Windows synchronizes its clock: by NTP or not at all.
 */
public final class BNtpSyncPolicyWin32
  extends BFrozenEnum
{
  public static final BNtpSyncPolicyWin32 none = new BNtpSyncPolicyWin32(0);
  public static final BNtpSyncPolicyWin32 ntp = new BNtpSyncPolicyWin32(1);
  public static final BNtpSyncPolicyWin32 DEFAULT = ntp;

  private BNtpSyncPolicyWin32(int ordinal) { super(ordinal); }

  /**
   * Maps a stored ordinal back to its constant through the enum range, for example 0 to none.
   */
  public static BNtpSyncPolicyWin32 make(int ordinal) { return (BNtpSyncPolicyWin32)ntp.getRange().get(ordinal, false); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNtpSyncPolicyWin32.class);
}
