package com.tridium.workbench.celleditors;

import javax.baja.sys.BFloat;
import javax.baja.sys.BNumber;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.CannotSaveException;
import javax.baja.workbench.celleditor.BTextFieldCE;

/**
 * I edit a BFloat value as text, bounded by the
 * optional "min" and "max" facets of the context.
 */

public class BFloatCE 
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
      if (minFacet != null) min = minFacet.getFloat();
      
      BNumber maxFacet = (BNumber)cx.getFacet("max");
      if (maxFacet != null) max = maxFacet.getFloat();     
    }
  }
  
  protected String valueToString(BObject value, Context cx)
  {
    // The context is not used here, so no formatting facets apply to the text.
    return Float.toString(((BFloat)value).getFloat());
  }
  
  protected BObject doSaveValue(BObject value, Context cx)
    throws CannotSaveException, Exception
  {
    float d;
    
    // Commas are not stripped here, so "1,234" fails to parse and cannot be saved.
    String text = getTextField().getText();
    
    // "-inf" and "+inf" are matched before parsing because Float does not accept them; empty text
    // saves as 0.
    if (text.equals("-inf"))
      d = Float.NEGATIVE_INFINITY;
    else if (text.equals("+inf"))
      d = Float.POSITIVE_INFINITY;
    else if (text.equals(""))
      d = 0;
    else
    {    
      try {
        d = (new Float(text)).floatValue();
      }
      catch(NumberFormatException e)
      {
        System.out.println("BFloatCE: NumberFormatException (" + text + ")");
        throw new CannotSaveException("Invalid number: " + text);
      }
    }
    
    // Out-of-range input returns the previous value; the bounds are float facets read in
    // doLoadValue.
    if (d < min)
    {
      System.out.println("BFloatCE: CannotSaveException (" + d + " is less than " + min + ")");
      return value;
    }
    if (d > max)
    {
      System.out.println("BFloatCE: CannotSaveException (" + d + " is greater than " + max + ")");
      return value;
    }
    
    return BFloat.make(d);
  }
  
  private float min = Float.NEGATIVE_INFINITY;
  private float max = Float.POSITIVE_INFINITY;
  
  public static final Type TYPE = Sys.loadType(BFloatCE.class);
}
