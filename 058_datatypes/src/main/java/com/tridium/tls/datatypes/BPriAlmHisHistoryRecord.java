/*
 * Holds one history sample of a priority alarm as Niagara properties on top of the base record's
 * timestamp. The sample has a store string, two times (when the alarm was retrieved and when it
 * occurred), four text fields for category, sensor category, type and state, and a tank or sensor
 * number. A record is filled in one of three ways: from explicit values, from a
 * BPriorityAlarmHistoryEntry, or from a stream by doRead. doWrite and doRead walk the eight fields
 * in the same fixed order, so any new field must be added at the same position in both.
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
 * BPriAlmHisHistoryRecord represents one sampling of PriAlmHis.
 */
public class BPriAlmHisHistoryRecord
  extends BHistoryRecord
{
                                                                         
  public static final Property store = newProperty(0, "", null); 

  public String getStore() { return getString(store); } 

  public void setStore(String v) { setString(store, v, null); } 

                                                                         
  /**
   * The retrieval time is a separate property from the base timestamp and from dateTimeOccurred.
   */
  public static final Property dateTimeRetrieved = newProperty(0, BAbsTime.make(), null); 

  public BAbsTime getDateTimeRetrieved() { return (BAbsTime)get(dateTimeRetrieved); } 

  public void setDateTimeRetrieved(BAbsTime v) { set(dateTimeRetrieved, v, null); } 

                                                                         
  public static final Property alarmWarningCategory = newProperty(0, "", null); 

  public String getAlarmWarningCategory() { return getString(alarmWarningCategory); } 

  public void setAlarmWarningCategory(String v) { setString(alarmWarningCategory, v, null); } 

                                                                         
  public static final Property sensorCategory = newProperty(0, "", null); 

  public String getSensorCategory() { return getString(sensorCategory); } 

  public void setSensorCategory(String v) { setString(sensorCategory, v, null); } 

                                                                         
  public static final Property alarmType = newProperty(0, "", null); 

  public String getAlarmType() { return getString(alarmType); } 

  public void setAlarmType(String v) { setString(alarmType, v, null); } 

                                                                         
  /**
   * The tank or sensor number is an int with precision 0 facets, so it is shown with no decimal
   * places.
   */
  public static final Property tankSensorNumber = newProperty(0, 0, BFacets.make("precision", BInteger.make(0))); 

  public int getTankSensorNumber() { return getInt(tankSensorNumber); } 

  public void setTankSensorNumber(int v) { setInt(tankSensorNumber, v, null); } 

                                                                         
  public static final Property alarmState = newProperty(0, "", null); 

  public String getAlarmState() { return getString(alarmState); } 

  public void setAlarmState(String v) { setString(alarmState, v, null); } 

                                                                         
  public static final Property dateTimeOccurred = newProperty(0, BAbsTime.make(), null); 

  public BAbsTime getDateTimeOccurred() { return (BAbsTime)get(dateTimeOccurred); } 

  public void setDateTimeOccurred(BAbsTime v) { set(dateTimeOccurred, v, null); } 

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; } 

  public static final Type TYPE = Sys.loadType(BPriAlmHisHistoryRecord.class); 

  

  private static final long serialVersionUID = 1; 

  /**
   * Construct and initialize to system defaults.
   */
  public BPriAlmHisHistoryRecord()
  {
  }

  /**
   * The parameters follow the stream order used by doRead and doWrite, with the base timestamp
   * first.
   */
  public BPriAlmHisHistoryRecord( BAbsTime timestamp,
                                  String store,
                                  BAbsTime dateTimeRetrieved,
                                  String alarmWarningCategory,
                                  String sensorCategory,
                                  String alarmType,
                                  int    tankSensorNumber,
                                  String alarmState,
                                  BAbsTime dateTimeOccurred )
  {
    // The base record keeps the sample timestamp. All eight fields are set after it.
    super( timestamp );

    setStore( store );
    setDateTimeRetrieved( dateTimeRetrieved );
    setAlarmWarningCategory( alarmWarningCategory );
    setSensorCategory( sensorCategory );
    setAlarmType( alarmType );
    setTankSensorNumber( tankSensorNumber );
    setAlarmState( alarmState );
    setDateTimeOccurred( dateTimeOccurred );
  }

  public BPriAlmHisHistoryRecord( BAbsTime timestamp,
                                  BPriorityAlarmHistoryEntry entry )
  {
    super( timestamp );

    setStore( entry.getStore() );
    // Both time fields go through newCopy() before they are set, here and for dateTimeOccurred
    // below. The string and int fields are taken straight from the entry's getters.
    setDateTimeRetrieved( (BAbsTime)entry.getDateTimeRetrieved().newCopy() );
    setAlarmWarningCategory( entry.getAlarmWarningCategory() );
    setSensorCategory( entry.getSensorCategory() );
    setAlarmType( entry.getAlarmType() );
    setTankSensorNumber( entry.getTankSensorNumber() );
    setAlarmState( entry.getAlarmState() );
    setDateTimeOccurred( (BAbsTime)entry.getDateTimeOccurred().newCopy() );
  }

  /**
   * The size is not fixed because five fields are writeUTF strings, each a two-byte length plus
   * its encoded bytes, so record length follows the text.
   */
  public boolean isFixedSize() { return false; } 

  /**
   * The reads must match doWrite exactly: UTF, long, UTF, UTF, UTF, int, UTF, long. Any shift
   * misaligns every field after it.
   */
  protected void doRead( DataInput in )
    throws IOException
  {
    setStore( in.readUTF() );
    // Each time is rebuilt from the millisecond count stored by getMillis in doWrite.
    setDateTimeRetrieved( BAbsTime.make( in.readLong() ) );
    setAlarmWarningCategory( in.readUTF() );
    setSensorCategory( in.readUTF() );
    setAlarmType( in.readUTF() );
    setTankSensorNumber( in.readInt() );
    setAlarmState( in.readUTF() );
    setDateTimeOccurred( BAbsTime.make( in.readLong() ) );
  }

  protected void doWrite( DataOutput out )
    throws IOException
  {
    // With store "A" and the other four strings empty, the body is 3 + 8 + 2 + 2 + 2 + 4 + 2 + 8 =
    // 31 bytes. A string whose encoding exceeds 65535 bytes makes writeUTF throw.
    out.writeUTF( getStore() );
    out.writeLong( getDateTimeRetrieved().getMillis() );
    out.writeUTF( getAlarmWarningCategory() );
    out.writeUTF( getSensorCategory() );
    out.writeUTF( getAlarmType() );
    out.writeInt( getTankSensorNumber() );
    out.writeUTF( getAlarmState() );
    out.writeLong( getDateTimeOccurred().getMillis() );
  }

  public String toString(Context cx)
  {
    // The text is the base record's toString alone; none of the eight fields added here are
    // appended.
    StringBuffer s = new StringBuffer(32);

    s.append(super.toString(cx));

    return s.toString();
  }

}
