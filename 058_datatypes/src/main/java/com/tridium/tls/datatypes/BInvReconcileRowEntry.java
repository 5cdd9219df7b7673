/*
 * Holds one inventory reconciliation row, with openningTime as its only property.
 */
package com.tridium.tls.datatypes;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BInvReconcileRowEntry is one inventory reconciliation row, a child of BInvReconcileRowTable.
 */
public class BInvReconcileRowEntry
  extends BComponent
{
  /**
   * BAbsTime.NULL until set; the slot is exposed only through this getter.
   */
  public static final Property openningTime = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getOpenningTime() { return (BAbsTime)get(openningTime); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BInvReconcileRowEntry.class);
}
