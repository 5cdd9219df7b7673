package com.tridium.platDaemon.ui.stationtransfer;

import javax.baja.sys.BFrozenEnum;

/**
 * BStationContentEnum is what of a station is copied to a host.
 */
public final class BStationContentEnum
  extends BFrozenEnum
{
  public static final BStationContentEnum everything = new BStationContentEnum(0);
  private BStationContentEnum(int ordinal) { super(ordinal); }
}
