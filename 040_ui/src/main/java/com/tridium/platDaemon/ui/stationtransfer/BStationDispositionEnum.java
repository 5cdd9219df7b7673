package com.tridium.platDaemon.ui.stationtransfer;

import javax.baja.sys.BFrozenEnum;

/**
 * BStationDispositionEnum is what a station copy does with files the host already has.
 */
public final class BStationDispositionEnum
  extends BFrozenEnum
{
  public static final BStationDispositionEnum replaceDuplicates = new BStationDispositionEnum(0);
  private BStationDispositionEnum(int ordinal) { super(ordinal); }
}
