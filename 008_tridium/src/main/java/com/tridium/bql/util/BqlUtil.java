package com.tridium.bql.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/**
 * BqlUtil holds the rules shared by the query walks.
 */
public class BqlUtil
{
  /**
   * Values held in hidden slots are internal to their parent and are left out of
   * query results.
   */
  public static boolean excludeFromResults(BObject o)
  {
    if (!(o instanceof BComplex)) return false;
    BComplex parent = ((BComplex)o).getParent();
    Property p = ((BComplex)o).getPropertyInParent();
    return parent != null && p != null && (parent.getFlags(p) & Flags.HIDDEN) != 0;
  }
}
