/*
 * Defines a frozen enumeration of KNX weekdays, with Monday at 1 through Sunday at 7 and noDay at
 * 0. It converts a BAbsTime's weekday into this numbering and steps forward and backward around
 * the week, wrapping between Sunday and Monday. noDay stays noDay under both steps. Localized text
 * comes from two lexicons: this module's for the first day of the week and for display tags, and
 * the baja module's for short names.
 */
package com.tridium.eibnetIp.enums;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BWeekday;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public final class BKnxWeekdayEnum extends BFrozenEnum
{
    public static final int NO_DAY   = 0x00;
    public static final int MONDAY   = 0x01;
    public static final int TUESDAY  = 0x02;
    public static final int WEDNESDAY= 0x03;
    public static final int THURSDAY = 0x04;
    public static final int FRIDAY   = 0x05;
    public static final int SATURDAY = 0x06;
    public static final int SUNDAY   = 0x07;
    
    public static final BKnxWeekdayEnum noDay    = new BKnxWeekdayEnum(NO_DAY);
    public static final BKnxWeekdayEnum monday   = new BKnxWeekdayEnum(MONDAY);
    public static final BKnxWeekdayEnum tuesday  = new BKnxWeekdayEnum(TUESDAY);
    public static final BKnxWeekdayEnum wednesday= new BKnxWeekdayEnum(WEDNESDAY);
    public static final BKnxWeekdayEnum thursday = new BKnxWeekdayEnum(THURSDAY);
    public static final BKnxWeekdayEnum friday   = new BKnxWeekdayEnum(FRIDAY);
    public static final BKnxWeekdayEnum saturday = new BKnxWeekdayEnum(SATURDAY);
    public static final BKnxWeekdayEnum sunday   = new BKnxWeekdayEnum(SUNDAY);
    
    public static BKnxWeekdayEnum make(int ordinal)
    {
        return (BKnxWeekdayEnum)noDay.getRange().get(ordinal, false);
    }
    
    public static BKnxWeekdayEnum make(String tag)
    {
        return (BKnxWeekdayEnum)noDay.getRange().get(tag);
    }

    private BKnxWeekdayEnum(int ordinal)
    {
        super(ordinal);
    }

    /**
     * Return the first day of the week. Checks if a knxWeekdayEnum.firstDayOfWeek
     * lexicon entry exists, and otherwise assumes Sunday.
     */
    public static BKnxWeekdayEnum getFirstDayOfWeek(Context cx)
    {
        Lexicon lex = Lexicon.make(TYPE.getModule(), cx);
        // The null default makes a missing entry detectable. An entry that is present must be the
        // tag of a member, since it is passed straight to make.
        String tag = lex.get("knxWeekdayEnum.firstDayOfWeek", null);
        
        if (tag == null)
        {
            return sunday;
        }
        return BKnxWeekdayEnum.make(tag);
    }

    /**
     * Return the "short" localized name of a weekday.
     * @param cx
     * @return
     */
    public String getShortDisplayTag(Context cx)
    {
        // Reads the baja module's lexicon rather than this module's, using the tag followed by
        // .short as the key.
        return Lexicon.make(Sys.getBajaModule(), cx).getText(getTag() + ".short");
    }
    
    /**
     * Convert the weekday of an absolute time to the KNX weekday.
     * @param abstime
     * @return
     */
    public static BKnxWeekdayEnum convertAbsToKnx(BAbsTime abstime)
    {
        // Each branch compares the time's BWeekday with one day; noDay is returned only when none
        // of the seven match.
        if (abstime.getWeekday().equals(BWeekday.monday))
            return monday;
        else if (abstime.getWeekday().equals(BWeekday.tuesday))
            return tuesday;
        else if (abstime.getWeekday().equals(BWeekday.wednesday))
            return wednesday;
        else if (abstime.getWeekday().equals(BWeekday.thursday))
            return thursday;
        else if (abstime.getWeekday().equals(BWeekday.friday))
            return friday;
        else if (abstime.getWeekday().equals(BWeekday.saturday))
            return saturday;
        else if (abstime.getWeekday().equals(BWeekday.sunday))
            return sunday;
        
        // Invalid Case
        return noDay;
    }
    
    /**
     * Return the next weekday.
     * @return
     */
    public BKnxWeekdayEnum next()
    {
        int ord = this.getOrdinal();
        // noDay has no neighbouring day, so it maps to itself.
        if (ord == NO_DAY)
            return make(ord);
        // The modulo wraps Sunday to Monday: 7 % 7 + 1 = 1. Friday gives 5 % 7 + 1 = 6, which is
        // Saturday.
        ord = ord % 7 + 1;
        return make(ord);
    }
    
    /**
     * Return the previous weekday.
     * @return
     */
    public BKnxWeekdayEnum previous()
    {
        int ord = this.getOrdinal();
        if (ord == NO_DAY)
            return make(ord);
        // Stepping back from Monday gives 0, which the next check turns into SUNDAY (7), so the
        // week wraps instead of landing on noDay.
        ord--;
        if (ord == NO_DAY)
            ord = SUNDAY;
        return make(ord);
    }
    
    public String getDisplayTag(Context cx)
    {
      try
      {
        String tag = getTag();
        // The key is the type name, a dot and the tag; a missing entry or a thrown exception falls
        // back to the base display tag.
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
    
    /**
     * TYPE is assigned after the instances are built, and getType reads it only when it is called.
     */
    public static final Type TYPE = Sys.loadType(BKnxWeekdayEnum.class);
}
