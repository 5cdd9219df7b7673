/*
 * A component that holds two bit strings and turns them into a predicate on a bit-string column.
 * The predicate requires any of the include bits and none of the exclude bits. Each set bit
 * contributes a column.tag term taken from the bit string's own tags. accept admits everything, so
 * filtering happens only through the predicate returned by getPredicate.
 */
package com.tridium.bql.filter;

import javax.baja.bql.BIBqlFilter;
import javax.baja.status.BStatus;
import javax.baja.sys.BBitString;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BBitStringFilter extends BComponent.  It can represent bit mask filter.
 */
public class BBitStringFilter extends BComponent implements BIBqlFilter
{
    ///////////////////////////////////////////////////////////////    
    // Properties    
    ///////////////////////////////////////////////////////////////     
    /**
     * Bits to include in search
     */
    public static final Property include = newProperty(0, BNullBitString.DEFAULT, null);
    public BBitString getInclude() { return (BBitString)get(include); }
    public void setInclude(BBitString v) { set(include, v, null); }
    
    /**
     * Bits to exclude in search
     */
    public static final Property exclude = newProperty(0, BNullBitString.DEFAULT, null);
    public BBitString getExclude() { return (BBitString)get(exclude); }
    public void setExclude(BBitString v) { set(exclude, v, null); }
    
    
    ///////////////////////////////////////////////////////////////    
    // Type    
    /////////////////////////////////////////////////////////////// 
    @Override public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BBitStringFilter.class);

    ///////////////////////////////////////////////////////////////    
    // Constuctors    
    ///////////////////////////////////////////////////////////////  
    public BBitStringFilter()
    {
    }
    
    /**
     * The two arguments need not be the same bit-string type; main passes BStatus values for both.
     */
    public BBitStringFilter(BBitString include, BBitString exclude)
    {
      setInclude(include);
      setExclude(exclude);
    }
    
    ///////////////////////////////////////////////////////////////    
    // BObject interface  
    ///////////////////////////////////////////////////////////////  

    /**
     * Default initialization.
     */
    @Override public void init(BObject o)
    {
      // Requires o to be a BBitString, otherwise the cast throws. Both properties get the same
      // instance that o builds from an empty ordinal array, so neither side contributes a term
      // until bits are set.
      BBitString empty = ((BBitString)o).getInstance(new int[0]);
      setInclude(empty);
      setExclude(empty);
    }

    ///////////////////////////////////////////////////////////////    
    // BIBqlFilter interface  
    ///////////////////////////////////////////////////////////////  
    
    /**
     * Returns the filter converted to a SQL-like predicate that
     * can be included as part of the where expression.
     */
    public String getPredicate(String columnName)
    {
      StringBuffer s = new StringBuffer(64);
      
      BBitString inc = getInclude();
      
      // Walks every ordinal the bit string defines but keeps only those whose bit is set. Each
      // kept ordinal becomes a column.tag term joined with " or ".
      int[] ords = inc.getOrdinals();
      int count = 0;
      StringBuffer maskTxt = new StringBuffer(32);
      
      for (int i=0; i<ords.length; i++)
      {
         if (inc.getBit(ords[i]))
         {
            if (count != 0)
            {
              maskTxt.append(" or ");
            }
            maskTxt.append(columnName).append('.').append(inc.getTag(ords[i]));
            count++;
         }
      }
      if (count != 0)
      {
        // Parentheses are added only for two or more terms, so the or-group binds correctly before
        // " and not ". For example, include tags x and y on column status give (status.x or
        // status.y).
        if (count > 1)
        {
          s.append('(').append(maskTxt.toString()).append(')');
        }
        else
        {
          s.append(maskTxt.toString());
        }
      }
      // Recorded before count is reused for the exclude pass, so the exclude part knows whether it
      // needs an " and " joiner.
      boolean hasInc = (count != 0);
      
      BBitString exc = getExclude();
      ords = exc.getOrdinals();
      count = 0;
      maskTxt.setLength(0);
      
      for (int i=0; i<ords.length; i++)
      {
         if (exc.getBit(ords[i]))
         {
            if (count != 0)
            {
              maskTxt.append(" or ");
            }
            maskTxt.append(columnName).append('.').append(exc.getTag(ords[i]));
            count++;
          }
      }
      if (count != 0)
      {
        if (hasInc)
        {
          s.append(" and ");
        }
        // The whole exclude group is negated. For example, exclude tags z and w with include x
        // give status.x and not (status.z or status.w).
        s.append("not ");
        if (count > 1)
        {
          s.append('(').append(maskTxt.toString()).append(')');
        }
        else
        {
          s.append(maskTxt.toString());
        }
      }
      // Returns null rather than an empty string when neither bit string has a set bit, meaning
      // the filter adds no predicate.
      return s.length() == 0 ? null : s.toString();
    }

    /**
     * Always returns true; this filter only contributes a predicate.
     */
    public boolean accept(BObject o)
    {
      return true;
    }

    ///////////////////////////////////////////////////////////////    
    // Main
    ///////////////////////////////////////////////////////////////  
    
    
    public static void main(String[] args)
    {
      BStatus include = BStatus.make(128);
      BStatus.make(1);

      // Prints the predicate built from two BStatus values on a column named status.
      BBitStringFilter filter = new BBitStringFilter(include, BStatus.ok);

      System.out.println(filter.getPredicate("status"));

    }
}
