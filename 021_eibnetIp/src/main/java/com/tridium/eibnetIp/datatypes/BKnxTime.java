package com.tridium.eibnetIp.datatypes;

import com.tridium.eibnetIp.enums.BKnxWeekdayEnum;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * KNX time datatype with day of week.
 *
 *
 *
 */
/*
 KNX Time from KNX-IP Bridge
 */
public class BKnxTime
    extends BComponent
{
  /*-
  BKnxTime.time
  property:BTime default:BTime.make(BAbsTime.now())
   */
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  //@formatter:off
  /*@ The slot ordinal for the time property. */
  public static final Property time = newProperty(0, BTime.make(BAbsTime.now()), null);
  
  /**
   * Get the <code>time</code> property.
   * @see #time
   */
  public BTime getTime() { return (BTime)get(time); }
  
  /**
   * Set the <code>time</code> property.
   * @see #time
   */
  public void setTime(BTime v) { set(time, v, null); }
//@formatter:on
  /*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/
  
  /*-
   BKnxTime.dayOfWeek
   property:BKnxWeekdayEnum default:noDay
   */
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
//@formatter:off
  /*@ The slot ordinal for the dayOfWeek property. */
  public static final Property dayOfWeek = newProperty(0, BKnxWeekdayEnum.noDay, null);
  
  /**
   * Get the <code>dayOfWeek</code> property.
   * @see #dayOfWeek
   */
  public BKnxWeekdayEnum getDayOfWeek() { return (BKnxWeekdayEnum)get(dayOfWeek); }
  
  /**
   * Set the <code>dayOfWeek</code> property.
   * @see #dayOfWeek
   */
  public void setDayOfWeek(BKnxWeekdayEnum v) { set(dayOfWeek, v, null); }
//@formatter:on
/*- ------------ END BAJA AUTO GENERATED CODE ------------ -*/

//////////////////////////////////////////////////////////////////
//  Constructors
/////////////////////////////////////////////////////////////////

  
  /**
   * Creates a time of 00:00:00 with no day of week.
   */
  public BKnxTime() {
    super();
    // Overrides the property default. That default was computed from BAbsTime.now() once, when the
    // class loaded. Without this step a new instance would carry the class load time instead of
    // 00:00:00.
    setTime(BTime.make(0,0,0));
    setDayOfWeek(BKnxWeekdayEnum.noDay);
  }
  
  /**
   * Creates a time from its fields and day of week.
   */
  public BKnxTime(
      int hours,
      int minutes,
      int seconds,
      BKnxWeekdayEnum dow)
  {
    // Field ranges are whatever BTime.make accepts; nothing is checked here.
    setTime(BTime.make(hours, minutes, seconds));
    setDayOfWeek(dow);
  }
  
  public String toString(Context cx) {
    // Two spaces separate the time from the weekday. The time is formatted with the given context,
    // while the weekday uses its plain toString.
    return getTime().toString(cx) + "  " + getDayOfWeek();
  }

/////////////////////////////////////////////////////////////////
// Type
/////////////////////////////////////////////////////////////////
  public Type getType()
  {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BKnxTime.class);

 }
