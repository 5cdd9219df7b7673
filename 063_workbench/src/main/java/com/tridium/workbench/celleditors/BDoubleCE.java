/*
 * Edits a BDouble as text in a table cell: doLoadValue keeps optional "min" and "max" bounds from
 * the context's facets in instance fields, valueToString formats the value with the context, and
 * doSaveValue parses the typed text and checks it against those bounds. A load whose context
 * carries the facets must come before the save for them to apply. Text that cannot be parsed
 * throws CannotSaveException, while a number out of range returns the previous value unchanged.
 */
package com.tridium.workbench.celleditors;

import javax.baja.nre.util.TextUtil;
import javax.baja.sys.BDouble;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.celleditor.BTextFieldCE;

/**
 * I edit a BDouble value as text, bounded by the
 * optional "min" and "max" facets of the context.
 */

public class BDoubleCE 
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
      // The facet is cast to BNumber, so a "min" or "max" facet of any other type throws
      // ClassCastException during load.
      if (minFacet != null) min = minFacet.getDouble();
      
      BNumber maxFacet = (BNumber)cx.getFacet("max");
      if (maxFacet != null) max = maxFacet.getDouble();     
    }
  }
  
  protected String valueToString(BObject value, Context cx)
  {
    return BDouble.toString(((BDouble)value).getDouble(), cx);
  }
  
  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    double d;
    String text = getTextField().getText();
    // Commas are removed before parsing, so "1,234.5" saves as 1234.5.
    text = TextUtil.replace(text, ",", "");
    
    // Only the exact strings "-inf" and "+inf" map to the infinities, and empty text saves as 0;
    // everything else goes to the general parse.
    if (text.equals("-inf"))
      d = Double.NEGATIVE_INFINITY;
    else if (text.equals("+inf"))
      d = Double.POSITIVE_INFINITY;
    else if (text.equals(""))
      d = 0;
    else
    {    
      try {
        d = (new Double(text)).doubleValue();
      }
      catch(NumberFormatException e)
      {
        System.out.println("BDoubleCE: NumberFormatException (" + text + ")");
        // Unparseable text cannot be saved.
        throw new CannotSaveException("Invalid number: " + text);
      }
    }
    
    // Out of range is not an error: with a min of 0, "-5" returns the old value, so the cell keeps
    // it.
    if (d < min)
    {
      System.out.println("BDoubleCE: CannotSaveException (" + d + " is less than " + min + ")");
      return value;
    }
    if (d > max)
    {
      System.out.println("BDoubleCE: CannotSaveException (" + d + " is greater than " + max + ")");
      return value;
    }
    
    return BDouble.make(d);
  }    
  
  /**
   * The range starts unbounded, and a load without a given facet leaves that bound as it was.
   */
  private double min = Double.NEGATIVE_INFINITY;
  private double max = Double.POSITIVE_INFINITY;
  
  public static final Type TYPE = Sys.loadType(BDoubleCE.class);

}
