/*
 * Defines a frozen enumeration of five KNX priority levels with contiguous ordinals 0 to 4.
 * Instances are resolved by ordinal or tag through the range reached from the low instance. They
 * are shown by a lexicon lookup that falls back to the base display tag.
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public final class BKnxPriorityEnum extends BFrozenEnum
{
    public static final int LOW                  = 0;
    public static final int MEDIUM               = 1;
    public static final int HIGH                 = 2;
    public static final int ALARM                = 3;
    public static final int ALERT                = 4;

    public static final BKnxPriorityEnum low    = new BKnxPriorityEnum(LOW);
    public static final BKnxPriorityEnum medium = new BKnxPriorityEnum(MEDIUM);
    public static final BKnxPriorityEnum high   = new BKnxPriorityEnum(HIGH);
    public static final BKnxPriorityEnum alarm  = new BKnxPriorityEnum(ALARM);
    public static final BKnxPriorityEnum alert  = new BKnxPriorityEnum(ALERT);
    
    public static BKnxPriorityEnum make(int ordinal)
    {
        // low anchors the lookup only because it is a member; all instances share the same range.
        return (BKnxPriorityEnum)low.getRange().get(ordinal, false);
    }
    
    public static BKnxPriorityEnum make(String tag)
    {
        return (BKnxPriorityEnum)low.getRange().get(tag);
    }

    private BKnxPriorityEnum(int ordinal)
    {
        super(ordinal);
    }
    
    public String getDisplayTag(Context cx)
    {
      try
      {
        String tag = getTag();
        // The key is the type name, a dot and the tag; a null result or any exception falls
        // through to the superclass.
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
    
    public static final Type TYPE = Sys.loadType(BKnxPriorityEnum.class);
}
