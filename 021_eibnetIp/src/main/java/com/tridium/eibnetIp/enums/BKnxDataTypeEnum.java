/*
 * Defines a frozen enumeration of KNX data sizes, from one bit up to fourteen bytes, with ordinals
 * 0 to 7 in size order. Besides the usual make lookups and the lexicon-based display tag, it
 * answers two questions about a size. usesCompactForm reports whether the size is smaller than a
 * byte. isDimensionOrdinalValid reports whether a dimension number belongs to the size, checking
 * it against a fixed list for each size.
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
  * This enum represents the supported KNX Data Types
  */
public final class BKnxDataTypeEnum extends BFrozenEnum
{
    /**
     * These ordinal values represent the size of the data type.
     */
    
    public static final int SIZE_1BIT   = 0;
    /**
     * usesCompactForm relies on this ordering: every size with an ordinal below SIZE_1BYTE is
     * smaller than a byte.
     */
    public static final int SIZE_2BIT   = 1;
    public static final int SIZE_4BIT   = 2;
    public static final int SIZE_1BYTE  = 3;
    public static final int SIZE_2BYTE  = 4;
    public static final int SIZE_3BYTE  = 5;
    public static final int SIZE_4BYTE  = 6;
    public static final int SIZE_14BYTE = 7;

    public static final BKnxDataTypeEnum size1bit   = new BKnxDataTypeEnum(SIZE_1BIT);
    public static final BKnxDataTypeEnum size2bit   = new BKnxDataTypeEnum(SIZE_2BIT);
    public static final BKnxDataTypeEnum size4bit   = new BKnxDataTypeEnum(SIZE_4BIT);
    public static final BKnxDataTypeEnum size1byte  = new BKnxDataTypeEnum(SIZE_1BYTE);
    public static final BKnxDataTypeEnum size2byte  = new BKnxDataTypeEnum(SIZE_2BYTE);
    public static final BKnxDataTypeEnum size3byte  = new BKnxDataTypeEnum(SIZE_3BYTE);
    public static final BKnxDataTypeEnum size4byte  = new BKnxDataTypeEnum(SIZE_4BYTE);
    public static final BKnxDataTypeEnum size14byte = new BKnxDataTypeEnum(SIZE_14BYTE);
    
    public static BKnxDataTypeEnum make(int ordinal)
    {
        // Both make methods reach the shared range through size1bit; any member would serve, since
        // all of them share one range.
        return (BKnxDataTypeEnum)size1bit.getRange().get(ordinal, false);
    }
    
    public static BKnxDataTypeEnum make(String tag)
    {
        return (BKnxDataTypeEnum)size1bit.getRange().get(tag);
    }

    private BKnxDataTypeEnum(int ordinal)
    {
        super(ordinal);
    }
    
    /**
     * Returns true for size1bit, size2bit and size4bit (ordinals 0 to 2) and false for every
     * byte-sized member. The result depends only on the ordinal comparison below.
     */
    public boolean usesCompactForm()
    {
        if (this.getOrdinal() < SIZE_1BYTE)
            return true;
        
        return false;
    }
    
    /**
     * Check whether a dimension ordinal fits this data type size.
     */
    public boolean isDimensionOrdinalValid(int ordinal)
    {
        // Each case accepts a fixed set of numbers and ranges and breaks when nothing matches, so
        // cases never fall through. For example, size2byte accepts 4, 7001, 7010, 8001 and
        // anything from 9000 to 9999, so 9005 returns true. 10001 returns false here; only
        // size3byte accepts it.
        switch (this.getOrdinal())
        {
            case SIZE_1BIT:
                if (ordinal == 0)
                    return true;
                // Both bounds are inclusive, so 1001 and 1014 pass while 1015 does not.
                if ((ordinal >= 1001) && (ordinal <= 1014))
                    return true;
                
            break;
            case SIZE_2BIT:
                if (ordinal == 1)
                    return true;
                if ((ordinal >= 2001) && (ordinal <= 2012))
                    return true;
                
            break;
            case SIZE_4BIT:
                if (ordinal == 2)
                    return true;
                if (ordinal == 3007)
                    return true;
                if (ordinal == 3008)
                    return true;
                if (ordinal == 3009)
                    return true;
            break;
            case SIZE_1BYTE:
                if (ordinal == 3)
                    return true;
                if (ordinal == 4001)
                    return true;
                if (ordinal == 4002)
                    return true;
                if (ordinal == 5001)
                    return true;
                if (ordinal == 5003)
                    return true;
                if (ordinal == 5004)
                    return true;
                if (ordinal == 5010)
                    return true;
                if (ordinal == 6010)
                    return true;
                if (ordinal == 6020)
                    return true;
            break;
            case SIZE_2BYTE:
                if (ordinal == 4)
                    return true;
                if (ordinal == 7001)
                    return true;
                if (ordinal == 7010)
                    return true;
                if (ordinal == 8001)
                    return true;
                // The upper bound is exclusive: 9999 passes and 10000 fails.
                if ((ordinal >= 9000) && (ordinal < 10000))
                    return true;
                break;
            case SIZE_3BYTE:
                if (ordinal == 5)
                    return true;
                if (ordinal == 10001)
                    return true;
                if (ordinal == 11001)
                    return true;
                break;
            case SIZE_4BYTE:
                if (ordinal == 6)
                    return true;
                if (ordinal == 12001)
                    return true;
                if (ordinal == 13001)
                    return true;
                // Together with the next check this accepts 14000 through 15000 inclusive; 15000
                // is tested on its own because this range stops just below it.
                if ((ordinal >= 14000) && (ordinal < 15000))
                    return true;
                if (ordinal == 15000)
                    return true;
            break;
            // This case checks only 16000 and 16001, so an argument of 7 returns false.
            case SIZE_14BYTE:
                if (ordinal == 16000)
                    return true;
                if (ordinal == 16001)
                    return true;
            break;
        }
        
        // Reached whenever the size's case found no match.
        return false;
    }
    
    public String getDisplayTag(Context cx)
    {
      try
      {
        String tag = getTag();
        // Looks up the type name, a dot and the tag in this module's lexicon; a null result or any
        // thrown exception falls back to the base display tag.
        String displayTag = Lexicon.make(TYPE.getModule(),cx).get(TYPE.getTypeName()+"."+tag);
        if (displayTag != null) return displayTag;
      }
      catch(Exception e) {}
      return super.getDisplayTag(cx);
    }
    public Type getType()
    {
        return TYPE;
    }
    
    public static final Type TYPE = Sys.loadType(BKnxDataTypeEnum.class);
}
