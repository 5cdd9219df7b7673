package com.tridium.bql;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BDateTimeSource is the clock of one query run: it reads the time once, so every
 * row of the run sees the same "now".
 */
public class BDateTimeSource
  extends BObject
{
  public BDateTimeSource()
  {
    this.now = Clock.millis();
  }

  public BAbsTime getNow() { return BAbsTime.make(now); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDateTimeSource.class);

  private final long now;
}
