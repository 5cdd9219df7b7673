/*
 * Checks how a dynamic time range turns its type into start and end times counted from a given
 * moment. Also checks how a fixed range with an open end encodes to a string and decodes back.
 */
package com.tridium.bql.util;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.baja.sys.BAbsTime;

import org.junit.jupiter.api.Test;

class DynamicTimeRangeTest
{
  static BAbsTime at(int y, int m, int d, int h)
  {
    // Builds the moment in the system default zone, so the expectations hold in whatever zone the
    // tests run.
    return BAbsTime.make(LocalDateTime.of(y, m, d, h, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
  }

  @Test
  void relativeRangesAreCountedFromTheTimeAsked()
  {
    BAbsTime now = at(2026, 3, 18, 15); // a Wednesday
    BDynamicTimeRange lastMonth = BDynamicTimeRange.make(BDynamicTimeRangeType.make("lastMonth"));
    // lastMonth starts at midnight on the first of the previous month and ends at midnight on the
    // first of the current one.
    assertEquals(at(2026, 2, 1, 0), lastMonth.getStartTime(now));
    assertEquals(at(2026, 3, 1, 0), lastMonth.getEndTime(now));
    BDynamicTimeRange week = BDynamicTimeRange.make(BDynamicTimeRangeType.weekToDate);
    // From a Wednesday, weekToDate starts at midnight on the Sunday three days back and ends at
    // the moment asked.
    assertEquals(at(2026, 3, 15, 0), week.getStartTime(now));
    assertEquals(now, week.getEndTime(now));
    assertEquals(at(2026, 3, 17, 0), BDynamicTimeRange.make(BDynamicTimeRangeType.yesterday).getStartTime(now));
  }

  @Test
  void fixedRangeKeepsOpenEndsAndEncodes() throws Exception
  {
    BDynamicTimeRange r = BDynamicTimeRange.make(at(2026, 1, 1, 0), BAbsTime.NULL);
    assertTrue(r.getEndTime(BAbsTime.now()).isNull());
    assertEquals(r, r.decodeFromString(r.encodeToString()));
    assertEquals(BDynamicTimeRangeType.today, ((BDynamicTimeRange)r.decodeFromString("today")).getRangeType());
    // A string that is neither a known range type nor an encoded range is rejected.
    assertThrows(Exception.class, () -> r.decodeFromString("sometime"));
  }
}
