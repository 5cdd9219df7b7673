/*
 * Decodes the payload of a received KNX group telegram into a string value, and encodes string
 * values, dates and times into telegram bytes for the bus. readOk chooses the decoding by the
 * ordinal of the configured data type and records the status string. For a time or a date it also
 * keeps the decoded value, which getKnxTime and getKnxDate return. setValue passes incoming
 * indications through readOk. updateOutput, doSet and the date and time actions each build a byte
 * payload and hand it, with a status value, to BKnxNumericProxyExt.send.
 */
package com.tridium.eibnetIp.point;

import com.tridium.eibnetIp.datatypes.BKnxTime;
import com.tridium.eibnetIp.enums.BKnxWeekdayEnum;
import com.tridium.eibnetIp.messages.LDataInd;
import com.tridium.eibnetIp.util.EibUtil;

import java.nio.charset.StandardCharsets;

import javax.baja.status.BStatusString;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * KNX proxy of a string point: time of day (DPT 10.001), date (DPT 11.001), characters (DPT 4)
 * and 14-byte strings (DPT 16). The last time and date read are kept for the time and date
 * actions.
 */
public class BKnxStringProxyExt
  extends BKnxProxyExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxStringProxyExt.class);

  /** The last date read, or null. */
  public BAbsTime getKnxDate() { return knxDate; }

  /** The last time read, or null. */
  public BKnxTime getKnxTime() { return knxTime; }

  /**
   * Throws IllegalArgumentException on a wrong payload length, an impossible date or a data type
   * outside the time, date and string kinds handled here. setValue turns that exception into a
   * read failure.
   */
  public BValue readOk(byte[] d) throws IllegalArgumentException
  {
    int ordinal = getDataType().getOrdinal();
    String s;
    if (ordinal == 10001)
    {
      length(d, 3);
      // Byte 0 holds the weekday in its top three bits and the hour in its low five bits; minutes
      // and seconds use six bits each. For example, 0x4A gives weekday 2 and hour 10.
      knxTime = new BKnxTime(d[0] & 0x1f, d[1] & 0x3f, d[2] & 0x3f, BKnxWeekdayEnum.make((d[0] >> 5) & 0x7));
      s = knxTime.toString(null);
    }
    else if (ordinal == 11001)
    {
      length(d, 3);
      int year = d[2] & 0x7f;
      // Only the low seven bits of the year byte are used. Values 0 to 89 become 2000 to 2089 and
      // 90 to 99 become 1990 to 1999, so 24 gives 2024 and 95 gives 1995.
      year += year < 90 ? 2000 : 1900;
      java.time.LocalDate date;
      // LocalDate rejects month 0, month 13 and above, day 0 and days past the end of the month.
      // The exception is rethrown as IllegalArgumentException so that it reaches the read-failure
      // path.
      try { date = java.time.LocalDate.of(year, d[1] & 0x0f, d[0] & 0x1f); }
      catch (java.time.DateTimeException e) { throw new IllegalArgumentException(e.getMessage()); }
      // The stored instant is midnight in the JVM's default time zone, so the same bytes give a
      // different instant under another zone.
      knxDate = BAbsTime.make(date.atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
      s = date.toString();
    }
    else if (ordinal == 16000 || ordinal == 16001 || ordinal == 4001 || ordinal == 4002)
    {
      // DPT 4 carries exactly one character and DPT 16 exactly fourteen; any other length is
      // rejected.
      length(d, ordinal < 16000 ? 1 : 14);
      // The text ends at the first zero byte. Fourteen bytes with no zero give a
      // fourteen-character string.
      int n = 0;
      while (n < d.length && d[n] != 0) n++;
      // Ordinals 16000 and 4001 are read as US-ASCII, and 16001 and 4002 as ISO-8859-1.
      s = new String(d, 0, n, ordinal == 16000 || ordinal == 4001 ? StandardCharsets.US_ASCII : StandardCharsets.ISO_8859_1);
    }
    else
      throw new IllegalArgumentException(getDataType().getTag() + " is not a string type");
    // Updates the point's status first; the plain BString is returned for the bus-data event.
    readOk(new BStatusString(s));
    return BString.make(s);
  }

  public void setValue(LDataInd ind)
  {
    // An application control field of 0 is a group read request, which carries no value, so it
    // changes nothing.
    if (ind.getAppControlField() == 0x00) return;
    try { fireBusDataReceived(readOk(ind.getData())); }
    catch (IllegalArgumentException e) { readFail(e.getMessage()); }
    // Runs after both a successful and a failed decode.
    checkPollOnceSatisfied(ind);
  }

  /** A string value: characters for DPT 4 and 16, "hh:mm:ss" for a time. */
  public void updateOutput(BStatusValue sv)
  {
    String s = ((BStatusString)sv).getValue();
    int ordinal = getDataType().getOrdinal();
    byte[] d;
    if (ordinal == 10001)
    {
      // Text such as "8:05" is sent as 08:05:00 with no weekday. A missing minute part or a
      // non-numeric part throws from the array index or from parseInt.
      String[] p = s.split(":");
      d = EibUtil.timeToBytes(new BKnxTime(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
        p.length > 2 ? Integer.parseInt(p[2].trim()) : 0, BKnxWeekdayEnum.noDay));
    }
    else if (ordinal == 16000 || ordinal == 16001 || ordinal == 4001 || ordinal == 4002)
    {
      d = new byte[ordinal < 16000 ? 1 : 14];
      // Characters the charset cannot map are replaced by getBytes. Longer text is cut to the
      // field size, and shorter text leaves the rest of the new array as zero bytes.
      byte[] b = s.getBytes(ordinal == 16000 || ordinal == 4001 ? StandardCharsets.US_ASCII : StandardCharsets.ISO_8859_1);
      System.arraycopy(b, 0, d, 0, Math.min(b.length, d.length));
    }
    else
      throw new IllegalArgumentException(getDataType().getTag() + " cannot be written from text");
    BKnxNumericProxyExt.send(this, d, sv);
  }

  /**
   * Uses the value's toString, so a time must arrive as hh:mm or hh:mm:ss text.
   */
  public void doSet(BValue val, Context cx) { updateOutput(new BStatusString(val.toString())); }

  public void doModifyDate(BValue val, Context cx)
  {
    BKnxNumericProxyExt.send(this, EibUtil.dateToBytes((BAbsTime)val), new BStatusString(val.toString()));
  }

  public void doModifyTime(BValue val, Context cx)
  {
    // A BKnxTime is sent as it is. A BAbsTime gives its hour, minute, second and converted
    // weekday. Any other value type fails the cast.
    BKnxTime t = val instanceof BKnxTime ? (BKnxTime)val
      : new BKnxTime(((BAbsTime)val).getHour(), ((BAbsTime)val).getMinute(), ((BAbsTime)val).getSecond(),
                     BKnxWeekdayEnum.convertAbsToKnx((BAbsTime)val));
    BKnxNumericProxyExt.send(this, EibUtil.timeToBytes(t), new BStatusString(t.toString(null)));
  }

  private static void length(byte[] d, int n)
  {
    // A null payload is reported as length 0.
    if (d == null || d.length != n) throw new IllegalArgumentException("Invalid data length " + (d == null ? 0 : d.length));
  }

  /**
   * Written only by readOk, so both stay null until a valid date or time has been decoded.
   */
  private BAbsTime knxDate;
  private BKnxTime knxTime;
}
