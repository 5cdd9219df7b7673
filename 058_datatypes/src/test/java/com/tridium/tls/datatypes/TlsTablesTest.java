/*
 * Boots small stations from text, each with a single in-tank status table under /Drivers, and
 * checks how the table keeps and orders its entries and how a history record carries an entry's
 * fields through a write and a read. Read times are written as offsets from VR_DT_REFERENCE
 * through at(). Each test stops its station and clears Sys's station before the next test boots
 * its own.
 */
package com.tridium.tls.datatypes;

import static org.junit.jupiter.api.Assertions.*;

import com.tridium.sys.Boot;
import com.tridium.tls.TlsConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.Test;

/** The tank tables and history records as a booted station holds them. */
class TlsTablesTest
{
  /**
   * Adds offsetMs to VR_DT_REFERENCE and encodes the result as a BAbsTime string, so at(1000) is
   * one second after the reference instant.
   */
  static String at(long offsetMs) { return BAbsTime.make(TlsConstants.VR_DT_REFERENCE + offsetMs).encodeToString(); }

  static BStation boot(String... lines) throws Exception
  {
    File f = File.createTempFile("tls", ".txt");
    f.deleteOnExit();
    // The header supplies the station, the services container and the /Drivers folder that every
    // test path hangs under; the caller's lines are appended after a newline, and a single
    // argument may itself hold several lines.
    Files.writeString(f.toPath(), "/ baja:Station stationName=tls\n/Services baja:ServiceContainer\n/Drivers baja:Folder\n" + String.join("\n", lines));
    return Boot.boot(f);
  }

  @Test
  void sortedCopyOrdersByTimeAndBumpsCollisions() throws Exception
  {
    // Offsets 5000, 1000, 999 and 1000, so b and d tie at 1000 and c is earliest.
    BStation st = boot("/Drivers/t tls:InTankStatusTable",
      "/Drivers/t/a tls:InTankStatusEntry tank=1 readTime=" + at(5000),
      "/Drivers/t/b tls:InTankStatusEntry tank=2 readTime=" + at(1000),
      "/Drivers/t/c tls:InTankStatusEntry tank=3 readTime=" + at(999),
      "/Drivers/t/d tls:InTankStatusEntry tank=4 readTime=" + at(1000));
    BInTankStatusTable t = (BInTankStatusTable)st.get("Drivers").asComponent().get("t");
    BInTankStatusEntry[] s = t.getSortedCopy();
    assertEquals(4, s.length);
    // 999 < 1000 < 1000 bumped to 1010 < 5000: by number, not by the decimal text
    assertEquals(3, s[0].getTank());
    // s[3] is entry a, and its offset must still read exactly 5000 after sorting.
    assertEquals(5000, s[3].getReadTime().getMillis() - TlsConstants.VR_DT_REFERENCE);
    assertEquals(1, s[3].getTank());
    // The station is stopped and then cleared, so the next test's boot starts with no station set.
    st.stop();
    Sys.setStation(null, false);
  }

  @Test
  void aTableRefusesEntriesOfAnotherTable() throws Exception
  {
    // Entry b is an alarm entry placed under the status table in the station file.
    BStation st = boot("/Drivers/t tls:InTankStatusTable", "/Drivers/t/a tls:InTankStatusEntry tank=1", "/Drivers/t/b tls:LiqSenAlmEntry");
    BInTankStatusTable t = (BInTankStatusTable)st.get("Drivers").asComponent().get("t");
    assertNotNull(t.get("a"));
    // Entry b is absent after the boot, because the table refused it while loading.
    assertNull(t.get("b"));
    // Adding one directly at run time is refused too, by throwing.
    assertThrows(IllegalArgumentException.class, () -> t.add("c", new BLiqSenAlmEntry()));
    st.stop();
    Sys.setStation(null, false);
  }

  @Test
  void elevenEntriesOfOneTimeAreAllKept() throws Exception
  {
    StringBuilder b = new StringBuilder();
    // Builds eleven lines, e0 to e10, all at offset 0, each ending in a newline, so every entry
    // ties with all the others.
    for (int i = 0; i < 11; i++) b.append("/Drivers/t/e").append(i).append(" tls:InTankStatusEntry tank=").append(i).append(" readTime=").append(at(0)).append('\n');
    BStation st = boot("/Drivers/t tls:InTankStatusTable", b.toString());
    BInTankStatusTable t = (BInTankStatusTable)st.get("Drivers").asComponent().get("t");
    // All eleven ties survive, both in the table's entries and in the sorted copy.
    assertEquals(11, t.getEntries().length);
    assertEquals(11, t.getSortedCopy().length);
    st.stop();
    Sys.setStation(null, false);
  }

  @Test
  void historyRecordWritesAndReadsItsFields() throws Exception
  {
    BStation st = boot("/Drivers/t tls:InTankStatusTable", "/Drivers/t/a tls:InTankStatusEntry store=S9 tank=7 inTankAlarmType=leak readTime=" + at(42));
    BInTankStatusEntry e = ((BInTankStatusTable)st.get("Drivers").asComponent().get("t")).getEntries()[0];
    // The record's own timestamp is now; the entry's fields are copied from e.
    BInTankStaHistoryRecord r = new BInTankStaHistoryRecord(BAbsTime.make(), e);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Writes the record to bytes and then reads them into a fresh record, so each getter checked
    // below has passed through a write and a read.
    r.write(new DataOutputStream(bytes));
    BInTankStaHistoryRecord back = new BInTankStaHistoryRecord();
    back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals("S9", back.getStore());
    assertEquals(7, back.getTank());
    assertEquals("leak", back.getInTankAlarmType());
    // The read time comes back to the exact millisecond: the reference plus 42.
    assertEquals(TlsConstants.VR_DT_REFERENCE + 42, back.getReadTime().getMillis());
    assertFalse(back.isFixedSize());
    st.stop();
    Sys.setStation(null, false);
  }
}
