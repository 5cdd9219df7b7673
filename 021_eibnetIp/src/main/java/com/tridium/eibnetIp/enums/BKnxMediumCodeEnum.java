/*
 * Defines a frozen enumeration of KNX medium codes. Every ordinal is a single power of two except
 * unknown, which is zero. Instances are found by ordinal or tag, and display names come from the
 * lexicon when an entry exists.
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public final class BKnxMediumCodeEnum extends BFrozenEnum
{
    /**
     * Members use 0, 1, 2, 4, 8 and 16, so in-between values such as 3 or 5 are not members of the
     * range.
     */
    public static final int UNKNOWN            = 0;
    public static final int TP_0               = 1;
    public static final int TP_1               = 2;
    public static final int PL_110             = 4;
    public static final int PL_132             = 8;
    public static final int RF                 = 16;
    
    public static final BKnxMediumCodeEnum unknown            = new BKnxMediumCodeEnum(UNKNOWN);
    public static final BKnxMediumCodeEnum tp0                = new BKnxMediumCodeEnum(TP_0);
    public static final BKnxMediumCodeEnum tp1                = new BKnxMediumCodeEnum(TP_1);
    public static final BKnxMediumCodeEnum pl110              = new BKnxMediumCodeEnum(PL_110);
    public static final BKnxMediumCodeEnum pl132              = new BKnxMediumCodeEnum(PL_132);
    public static final BKnxMediumCodeEnum rf                 = new BKnxMediumCodeEnum(RF);
    
    public static BKnxMediumCodeEnum make(int ordinal)
    {
        // unknown anchors the range lookup; the same range is reachable from every member.
        return (BKnxMediumCodeEnum)unknown.getRange().get(ordinal, false);
    }
    
    public static BKnxMediumCodeEnum make(String tag)
    {
        return (BKnxMediumCodeEnum)unknown.getRange().get(tag);
    }

    private BKnxMediumCodeEnum(int ordinal)
    {
        super(ordinal);
    }
    
    public String getDisplayTag(Context cx)
    {
      try
      {
        String tag = getTag();
        // The lexicon key is the type name, a dot and the tag. When that entry is absent or the
        // lookup throws, the base class's display tag is used instead.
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
    
    public static final Type TYPE = Sys.loadType(BKnxMediumCodeEnum.class);
}
