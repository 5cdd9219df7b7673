/*
 * Stores one adjusted-delivery result for a store and tank as a history record: start and end
 * times and volumes, two adjusted volume figures, a fuel height and six temperature readings plus
 * an average at each end, and a total dispensed figure. Records are filled either from individual
 * arguments or by taking values from a BBirAdjustedDeliveryEntry. doWrite persists the 25 fields
 * and doRead rebuilds them, so both must walk the same types in the same order. The base timestamp
 * is set by the constructors and is not among those 25 fields.
 */
package com.tridium.tls.datatypes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.history.BHistoryRecord;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Every property uses flags 0 and a non-null default, so a record created by the no-arg
 * constructor already holds a value for each field before doRead or any setter runs.
 */
public class BBirAdjDelHistoryRecord extends BHistoryRecord {

  public String  getStore() { return getString(store); }
  public void    setStore(String v) { setString(store, v, null); }
  /**
   * Empty-string default; it is read and written as a length-prefixed UTF string, which is why the
   * serialized size of a record varies with this value.
   */
  public static final Property store = newProperty(0, "", null);

  public int     getTank() { return getInt(tank); }
  public void    setTank(int v) { setInt(tank, v, null); }
  /**
   * The PRECISION 0 facet asks displays for no decimal places. The same facet is on every float
   * property below, so floats keep their fractional part in storage and in doWrite/doRead even
   * though they display without decimals.
   */
  public static final Property tank = newProperty(0, 0, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public BAbsTime getStartDateTime() { return (BAbsTime) get(startDateTime); }
  public void     setStartDateTime(BAbsTime v) { set(startDateTime, v, null); }
  /**
   * Only the millisecond value of this time survives doWrite/doRead, because doRead rebuilds it
   * with BAbsTime.make(long).
   */
  public static final Property startDateTime = newProperty(0, BAbsTime.make(), null);

  public BAbsTime getEndDateTime() { return (BAbsTime) get(endDateTime); }
  public void     setEndDateTime(BAbsTime v) { set(endDateTime, v, null); }
  public static final Property endDateTime = newProperty(0, BAbsTime.make(), null);

  public float   getStartVolume() { return getFloat(startVolume); }
  public void    setStartVolume(float v) { setFloat(startVolume, v, null); }
  public static final Property startVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndVolume() { return getFloat(endVolume); }
  public void    setEndVolume(float v) { setFloat(endVolume, v, null); }
  public static final Property endVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getAdjustedDelVolume() { return getFloat(adjustedDelVolume); }
  public void    setAdjustedDelVolume(float v) { setFloat(adjustedDelVolume, v, null); }
  public static final Property adjustedDelVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getAdjustedTcDelVolume() { return getFloat(adjustedTcDelVolume); }
  public void    setAdjustedTcDelVolume(float v) { setFloat(adjustedTcDelVolume, v, null); }
  public static final Property adjustedTcDelVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelHeight() { return getFloat(startFuelHeight); }
  public void    setStartFuelHeight(float v) { setFloat(startFuelHeight, v, null); }
  public static final Property startFuelHeight = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp1() { return getFloat(startFuelTemp1); }
  public void    setStartFuelTemp1(float v) { setFloat(startFuelTemp1, v, null); }
  public static final Property startFuelTemp1 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp2() { return getFloat(startFuelTemp2); }
  public void    setStartFuelTemp2(float v) { setFloat(startFuelTemp2, v, null); }
  public static final Property startFuelTemp2 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp3() { return getFloat(startFuelTemp3); }
  public void    setStartFuelTemp3(float v) { setFloat(startFuelTemp3, v, null); }
  public static final Property startFuelTemp3 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp4() { return getFloat(startFuelTemp4); }
  public void    setStartFuelTemp4(float v) { setFloat(startFuelTemp4, v, null); }
  public static final Property startFuelTemp4 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp5() { return getFloat(startFuelTemp5); }
  public void    setStartFuelTemp5(float v) { setFloat(startFuelTemp5, v, null); }
  public static final Property startFuelTemp5 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getStartFuelTemp6() { return getFloat(startFuelTemp6); }
  public void    setStartFuelTemp6(float v) { setFloat(startFuelTemp6, v, null); }
  public static final Property startFuelTemp6 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelHeight() { return getFloat(endFuelHeight); }
  public void    setEndFuelHeight(float v) { setFloat(endFuelHeight, v, null); }
  public static final Property endFuelHeight = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp1() { return getFloat(endFuelTemp1); }
  public void    setEndFuelTemp1(float v) { setFloat(endFuelTemp1, v, null); }
  public static final Property endFuelTemp1 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp2() { return getFloat(endFuelTemp2); }
  public void    setEndFuelTemp2(float v) { setFloat(endFuelTemp2, v, null); }
  public static final Property endFuelTemp2 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp3() { return getFloat(endFuelTemp3); }
  public void    setEndFuelTemp3(float v) { setFloat(endFuelTemp3, v, null); }
  public static final Property endFuelTemp3 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp4() { return getFloat(endFuelTemp4); }
  public void    setEndFuelTemp4(float v) { setFloat(endFuelTemp4, v, null); }
  public static final Property endFuelTemp4 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp5() { return getFloat(endFuelTemp5); }
  public void    setEndFuelTemp5(float v) { setFloat(endFuelTemp5, v, null); }
  public static final Property endFuelTemp5 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTemp6() { return getFloat(endFuelTemp6); }
  public void    setEndFuelTemp6(float v) { setFloat(endFuelTemp6, v, null); }
  public static final Property endFuelTemp6 = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getTotDispensedDurDel() { return getFloat(totDispensedDurDel); }
  public void    setTotDispensedDurDel(float v) { setFloat(totDispensedDurDel, v, null); }
  public static final Property totDispensedDurDel = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  /**
   * Stored as supplied: nothing in this class derives either average from the six temperature
   * readings, so any agreement between them is up to the caller.
   */
  public float   getStartFuelTempAvg() { return getFloat(startFuelTempAvg); }
  public void    setStartFuelTempAvg(float v) { setFloat(startFuelTempAvg, v, null); }
  public static final Property startFuelTempAvg = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getEndFuelTempAvg() { return getFloat(endFuelTempAvg); }
  public void    setEndFuelTempAvg(float v) { setFloat(endFuelTempAvg, v, null); }
  public static final Property endFuelTempAvg = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public Type getType() {
    return TYPE;
  }

  /**
   * Loaded once for the class; getType hands back this same instance for every record.
   */
  public static final Type TYPE = Sys.loadType(BBirAdjDelHistoryRecord.class);
  
  private static final long serialVersionUID = 1L;

  /**
   * Leaves each property at its declared default until doRead or the setters fill it.
   */
  public BBirAdjDelHistoryRecord() 
  {
  }
  
  /**
   * Arguments after the timestamp follow the same order as the fields doWrite emits; the timestamp
   * itself goes only to the base record.
   */
  public BBirAdjDelHistoryRecord(BAbsTime timestamp,
                                 String store, 
                                 int tank,
                                 BAbsTime startDateTime,
                                 BAbsTime endDateTime,
                                 float startVolume,
                                 float endVolume,
                                 float adjustedDelVolume,
                                 float adjustedTcDelVolume,
                                 float startFuelHeight,
                                 float startFuelTemp1,
                                 float startFuelTemp2,
                                 float startFuelTemp3,
                                 float startFuelTemp4,
                                 float startFuelTemp5,
                                 float startFuelTemp6,
                                 float endFuelHeight,
                                 float endFuelTemp1,
                                 float endFuelTemp2,
                                 float endFuelTemp3,
                                 float endFuelTemp4,
                                 float endFuelTemp5,
                                 float endFuelTemp6,
                                 float totDispensedDurDel,
                                 float startFuelTempAvg,
                                 float endFuelTempAvg) 
  {
    super(timestamp);
    setStore(store);
    setTank(tank);
    // Unlike the entry-based constructor, the BAbsTime arguments go to the setters without a
    // newCopy() call.
    setStartDateTime(startDateTime);
    setEndDateTime(endDateTime);
    setStartVolume(startVolume);
    setEndVolume(endVolume);
    setAdjustedDelVolume(adjustedDelVolume);
    setAdjustedTcDelVolume(adjustedTcDelVolume);
    setStartFuelHeight(startFuelHeight);
    setStartFuelTemp1(startFuelTemp1);
    setStartFuelTemp2(startFuelTemp2);
    setStartFuelTemp3(startFuelTemp3);
    setStartFuelTemp4(startFuelTemp4);
    setStartFuelTemp5(startFuelTemp5);
    setStartFuelTemp6(startFuelTemp6);
    setEndFuelHeight(endFuelHeight);
    setEndFuelTemp1(endFuelTemp1);
    setEndFuelTemp2(endFuelTemp2);
    setEndFuelTemp3(endFuelTemp3);
    setEndFuelTemp4(endFuelTemp4);
    setEndFuelTemp5(endFuelTemp5);
    setEndFuelTemp6(endFuelTemp6);
    setTotDispensedDurDel(totDispensedDurDel);
    setStartFuelTempAvg(startFuelTempAvg);
    setEndFuelTempAvg(endFuelTempAvg);
  }

  /**
   * Takes the entry's current values field by field, so later setter calls on the entry do not
   * change this record.
   */
  public BBirAdjDelHistoryRecord(BAbsTime timestamp, BBirAdjustedDeliveryEntry entry) 
  {
    super(timestamp);
    setStore(entry.getStore());
    setTank(entry.getTank());
    setStartDateTime((BAbsTime) entry.getStartDateTime().newCopy());
    setEndDateTime((BAbsTime) entry.getEndDateTime().newCopy());
    setStartVolume(entry.getStartVolume());
    setEndVolume(entry.getEndVolume());
    setAdjustedDelVolume(entry.getAdjustedDelVolume());
    setAdjustedTcDelVolume(entry.getAdjustedTcDelVolume());
    setStartFuelHeight(entry.getStartFuelHeight());
    setStartFuelTemp1(entry.getStartFuelTemp1());
    setStartFuelTemp2(entry.getStartFuelTemp2());
    setStartFuelTemp3(entry.getStartFuelTemp3());
    setStartFuelTemp4(entry.getStartFuelTemp4());
    setStartFuelTemp5(entry.getStartFuelTemp5());
    setStartFuelTemp6(entry.getStartFuelTemp6());
    setEndFuelHeight(entry.getEndFuelHeight());
    setEndFuelTemp1(entry.getEndFuelTemp1());
    setEndFuelTemp2(entry.getEndFuelTemp2());
    setEndFuelTemp3(entry.getEndFuelTemp3());
    setEndFuelTemp4(entry.getEndFuelTemp4());
    setEndFuelTemp5(entry.getEndFuelTemp5());
    setEndFuelTemp6(entry.getEndFuelTemp6());
    setTotDispensedDurDel(entry.getTotDispensedDurDel());
    setStartFuelTempAvg(entry.getStartFuelTempAvg());
    setEndFuelTempAvg(entry.getEndFuelTempAvg());
  }

  /**
   * False because writeUTF emits 2 length bytes plus the encoded store text. For example, store
   * "A12" gives 5 + 4 (tank) + 16 (two longs) + 84 (21 floats) = 109 bytes from doWrite.
   */
  public boolean isFixedSize() { return false; }
  
  /**
   * Must read exactly the types and order that doWrite writes, or every later field shifts. A
   * stream that ends early makes the DataInput read throw EOFException, and fields already set by
   * then stay changed.
   */
  protected void doRead(DataInput in) throws IOException 
  {
    // readUTF expects the 2-byte length prefix that writeUTF wrote.
    setStore(in.readUTF());
    setTank(in.readInt());
    // Only what getMillis carried is restored; each long becomes a fresh BAbsTime.
    setStartDateTime(BAbsTime.make(in.readLong()));
    setEndDateTime(BAbsTime.make(in.readLong()));
    setStartVolume(in.readFloat());
    setEndVolume(in.readFloat());
    setAdjustedDelVolume(in.readFloat());
    setAdjustedTcDelVolume(in.readFloat());
    setStartFuelHeight(in.readFloat());
    setStartFuelTemp1(in.readFloat());
    setStartFuelTemp2(in.readFloat());
    setStartFuelTemp3(in.readFloat());
    setStartFuelTemp4(in.readFloat());
    setStartFuelTemp5(in.readFloat());
    setStartFuelTemp6(in.readFloat());
    setEndFuelHeight(in.readFloat());
    setEndFuelTemp1(in.readFloat());
    setEndFuelTemp2(in.readFloat());
    setEndFuelTemp3(in.readFloat());
    setEndFuelTemp4(in.readFloat());
    setEndFuelTemp5(in.readFloat());
    setEndFuelTemp6(in.readFloat());
    setTotDispensedDurDel(in.readFloat());
    setStartFuelTempAvg(in.readFloat());
    setEndFuelTempAvg(in.readFloat());
  }

  /**
   * This order is the on-stream layout: store, tank, the two times as longs, then the 21 floats in
   * property declaration order.
   */
  protected void doWrite(DataOutput out) throws IOException 
  {
    // writeUTF throws UTFDataFormatException if store encodes to more than 65535 bytes.
    out.writeUTF(getStore());
    out.writeInt(getTank());
    out.writeLong(getStartDateTime().getMillis());
    out.writeLong(getEndDateTime().getMillis());
    out.writeFloat(getStartVolume());
    out.writeFloat(getEndVolume());
    out.writeFloat(getAdjustedDelVolume());
    out.writeFloat(getAdjustedTcDelVolume());
    out.writeFloat(getStartFuelHeight());
    out.writeFloat(getStartFuelTemp1());
    out.writeFloat(getStartFuelTemp2());
    out.writeFloat(getStartFuelTemp3());
    out.writeFloat(getStartFuelTemp4());
    out.writeFloat(getStartFuelTemp5());
    out.writeFloat(getStartFuelTemp6());
    out.writeFloat(getEndFuelHeight());
    out.writeFloat(getEndFuelTemp1());
    out.writeFloat(getEndFuelTemp2());
    out.writeFloat(getEndFuelTemp3());
    out.writeFloat(getEndFuelTemp4());
    out.writeFloat(getEndFuelTemp5());
    out.writeFloat(getEndFuelTemp6());
    out.writeFloat(getTotDispensedDurDel());
    out.writeFloat(getStartFuelTempAvg());
    out.writeFloat(getEndFuelTempAvg());
  }

  /**
   * The text comes only from the base record's toString; none of this record's fields are
   * appended.
   */
  public String toString(Context ctx) {
    StringBuffer s = new StringBuffer(32);
    s.append(super.toString(ctx));
    return s.toString();
  }
}
