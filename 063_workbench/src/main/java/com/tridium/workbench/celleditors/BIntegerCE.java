/*
 * Edits a BInteger as text: doLoadValue reads optional "min" and "max" facets as ints into fields,
 * and doSaveValue parses the text and checks it against them. Commas are not stripped, so "1,000"
 * cannot be saved. Text that cannot be parsed throws CannotSaveException, while an out-of-range
 * number returns the previous value.
 */
package com.tridium.workbench.celleditors;

import javax.baja.sys.BInteger;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.celleditor.BTextFieldCE;

/**
 * I edit a BInteger value as text, bounded by the
 * optional "min" and "max" facets of the context.
 */

public class BIntegerCE 
  extends BTextFieldCE
{             
  public Type getType() { return TYPE; }
  
  protected void doLoadValue(BObject value, Context cx)
    throws Exception
  {
    super.doLoadValue(value, cx);
    if (cx != null)
    {
      BNumber minFacet = (BNumber)cx.getFacet("min");
      if (minFacet != null) min = minFacet.getInt();
      
      BNumber maxFacet = (BNumber)cx.getFacet("max");
      if (maxFacet != null) max = maxFacet.getInt();     
    }
  }
  
  protected String valueToString(BObject value, Context cx)
  {
    // The context is ignored, and the text comes from the value's own toString.
    return value.toString();
  }
  
  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    int i;
    
    String text = getTextField().getText();
    
    // "min" and "max" stand for the int extremes, not the facet bounds: with a max facet of 100,
    // "max" gives Integer.MAX_VALUE, fails the range check and keeps the old value.
    if (text.equals("min"))
      i = Integer.MIN_VALUE;
    else if (text.equals("max"))
      i = Integer.MAX_VALUE;
    else if (text.equals(""))
      i = 0;
    else
    {    
      try {
        // Text outside the int range, e.g. "2147483648", throws NumberFormatException and cannot
        // be saved.
        i = (new Integer(text)).intValue();
      }
      catch(NumberFormatException e)
      {
        System.out.println("BIntegerCE: NumberFormatException (" + text + ")");
        throw new CannotSaveException("Invalid number: " + text);
      }
    }
    
    // A value outside the bounds is logged and the old value is returned instead of throwing.
    if (i < min)
    {
      System.out.println("BIntegerCE: CannotSaveException (" + i + " is less than " + min + ")");
      return value;
    }
    if (i > max)
    {
      System.out.println("BIntegerCE: CannotSaveException (" + i + " is greater than " + max + ")");
      return value;
    }
    
    return BInteger.make(i);
  }
  
  /**
   * The defaults span the whole int range, so without facets only the parse can reject input.
   */
  private int min = Integer.MIN_VALUE;
  private int max = Integer.MAX_VALUE;
  
  public static final Type TYPE = Sys.loadType(BIntegerCE.class);
}
