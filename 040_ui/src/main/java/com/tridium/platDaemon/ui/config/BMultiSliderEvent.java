package com.tridium.platDaemon.ui.config;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.event.BWidgetEvent;

/**
 * BMultiSliderEvent tells that the thumbs of a multi-slider moved, with the new segment values.
 */
public class BMultiSliderEvent
  extends BWidgetEvent
{
  public BMultiSliderEvent() { this(0, null, new double[0]); }

  public BMultiSliderEvent(int id, BWidget source, double[] values)
  {
    super(id, source);
    this.values = values.clone();
  }

  public double[] getValues() { return values.clone(); }

  private final double[] values;
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMultiSliderEvent.class);
}
