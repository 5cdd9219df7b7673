/*
 * A GregorianCalendar that converts to and from BAbsTime, steps one calendar day forward or back,
 * and compares instants by millisecond. It also gives the month and weekday as Baja values.
 */
package com.tridium.schedule;

import java.util.GregorianCalendar;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BWeekday;

public class Chronometer
  extends GregorianCalendar
{
  public Chronometer() {}
  public Chronometer(BAbsTime time) { this.setMillis(time.getMillis()); }
  public Chronometer(long milliseconds) { this.setMillis(milliseconds); }
  
  /** Specify all the date and time members of a calendar object, 
      setting the millisecond to the specified value. */
  public Chronometer(int year, int month, int day, int hour, int minute, int second, int milliseconds)
  {
    super(year, month, day, hour, minute, second);
    // Only a positive value is applied; zero or a negative value leaves the millisecond field as
    // the superclass set it.
    if (milliseconds > 0) set(GregorianCalendar.MILLISECOND, milliseconds);
  }
  
//////////////////////////////////////////////////////////////////////////
// Modifiers
//////////////////////////////////////////////////////////////////////////
  
  public void addDate()
  {
    // internalGet reads the stored field without recomputing it. Worked case: Dec 31 2023 resets
    // the day to 1, wraps the month to January and raises the year to 2024; Feb 28 2023 is that
    // month's maximum, so it moves to Mar 1.
    int day = this.internalGet(GregorianCalendar.DATE);
    if( day == getActualMaximum(GregorianCalendar.DATE) )
      day = 1;
    else
      day++;
    set(GregorianCalendar.DATE,day);
    if (day == 1)
    {
      int month = this.internalGet(GregorianCalendar.MONTH);
      if( month == GregorianCalendar.DECEMBER )
        month = 0;
      else
        month++;
      set( GregorianCalendar.MONTH,month);
      if (month == 0) 
        set(GregorianCalendar.YEAR,this.internalGet(GregorianCalendar.YEAR)+1);
    }
  }
  
  public void subtractDate()
  {
    int day = this.internalGet(GregorianCalendar.DATE);
    // If the day is not the first of the month, the step only lowers the day.
    if( day > 1 )
    {
      day--;
      set( GregorianCalendar.DATE,day);
      return;
    }
    else
    {
      int month = this.internalGet(GregorianCalendar.MONTH);
      if( month == GregorianCalendar.JANUARY )
      {
        set( GregorianCalendar.MONTH,GregorianCalendar.DECEMBER);
        set(GregorianCalendar.YEAR,this.internalGet(GregorianCalendar.YEAR)-1);
      }
      else
      {
        month--;
        set(GregorianCalendar.MONTH,month);
      }
    }
    set( GregorianCalendar.DATE,getActualMaximum(GregorianCalendar.DATE));
  }

  public BAbsTime getAbsTime()
  {
    return BAbsTime.make( getTimeInMillis() );
  }

  /** Set the time in milliseconds. */
  public void setMillis(long ms)
  {
    setTimeInMillis(ms);
  }

//////////////////////////////////////////////////////////////////////////
// Comparison methods
//////////////////////////////////////////////////////////////////////////

  public int compareTo(GregorianCalendar cal) { return compareTo(cal.getTimeInMillis()); }
  public int compareTo(Chronometer cal) { return compareTo(cal.getMillis()); }
  /**
   * The result is only ever -1, 0 or 1, decided by comparing this calendar's milliseconds with the
   * given value.
   */
  public int compareTo(long cal)
  {
    long me = getTimeInMillis();
    if (me > cal) { return 1; }
    if (me < cal) { return -1; }
    return 0;
  }

//////////////////////////////////////////////////////////////////////////
// Accessors
//////////////////////////////////////////////////////////////////////////
  
  public long getMillis()
  {
    return getTimeInMillis();
  }
  
  public BMonth getMonth()
  {
    // Calendar months count from January as 0 and are passed through unchanged.
    return BMonth.make(internalGet(GregorianCalendar.MONTH));
  }

  public BWeekday getWeekday()
  {
    // Calendar's DAY_OF_WEEK counts from Sunday as 1, so subtracting one gives a zero-based
    // ordinal.
    return BWeekday.make(internalGet(GregorianCalendar.DAY_OF_WEEK)-1);
  }
  
//////////////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////////////  

  public final static BRelTime _90_DAYS  = BRelTime.make(7776000000L);
  /**
   * Both are fixed spans: 365 × 86,400,000 ms here, and 90 × 86,400,000 = 7,776,000,000 ms above.
   */
  public final static BRelTime _365_DAYS = BRelTime.make(31536000000L);

  private static final long serialVersionUID = -4530788519161170356L;
}
