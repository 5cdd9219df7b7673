/*
 * Holds one history sample of a liquid sensor alarm as Niagara properties on top of the base
 * record's timestamp: a store string, a sensor number, the alarm date and time, and an alarm type
 * string. A record is built in one of three ways: from explicit values, from a BLiqSenAlmEntry, or
 * from a stream by doRead. doWrite emits the fields in the exact order doRead consumes them, so
 * the two stay paired.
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
 * BLiqSenAlmHistoryRecord represents one sampling of LiqSenAlm.
 */
public class BLiqSenAlmHistoryRecord
  extends BHistoryRecord
{
                                                                         
  public static final Property store = newProperty(0, "", null); 

  public String getStore() { return getString(store); } 

  public void setStore(String v) { setString(store, v, null); } 

                                                                         
  /**
   * Sensor is an int property whose facets set precision 0, so it is shown with no decimal places.
   */
  public static final Property sensor = newProperty(0, 0, BFacets.make("precision", BInteger.make(0))); 

  public int getSensor() { return getInt(sensor); } 

  public void setSensor(int v) { setInt(sensor, v, null); } 

                                                                         
  public static final Property alarmDateTime = newProperty(0, BAbsTime.make(), null); 

  public BAbsTime getAlarmDateTime() { return (BAbsTime)get(alarmDateTime); } 

  public void setAlarmDateTime(BAbsTime v) { set(alarmDateTime, v, null); } 

                                                                         
  public static final Property liqSenAlmType = newProperty(0, "", null); 

  public String getLiqSenAlmType() { return getString(liqSenAlmType); } 

  public void setLiqSenAlmType(String v) { setString(liqSenAlmType, v, null); } 

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; } 

  public static final Type TYPE = Sys.loadType(BLiqSenAlmHistoryRecord.class); 

  

  private static final long serialVersionUID = 1; 

  /**
   * Construct and initialize to system defaults.
   */
  public BLiqSenAlmHistoryRecord()
  {
  }

  public BLiqSenAlmHistoryRecord( BAbsTime timestamp,
                                  String store,
                                  int    sensor,
                                  BAbsTime alarmDateTime,
                                  String liqSenAlmType )
  {
    // The base record keeps the sample timestamp, which is separate from alarmDateTime.
    super( timestamp );

    setStore( store );
    setSensor( sensor );
    setAlarmDateTime( alarmDateTime );
    setLiqSenAlmType( liqSenAlmType );
  }

  public BLiqSenAlmHistoryRecord( BAbsTime timestamp,
                                  BLiqSenAlmEntry entry )
  {
    super( timestamp );

    setStore( entry.getStore() );
    setSensor( entry.getSensor() );
    // Only the alarm time is passed through newCopy() before it is set; the other three fields are
    // taken straight from the entry's getters.
    setAlarmDateTime( (BAbsTime)entry.getAlarmDateTime().newCopy() );
    setLiqSenAlmType( entry.getLiqSenAlmType() );
  }

  /**
   * The size is not fixed because the two writeUTF strings each take a two-byte length plus their
   * encoded bytes, so record length follows the text.
   */
  public boolean isFixedSize() { return false; } 

  protected void doRead( DataInput in )
    throws IOException
  {
    setStore( in.readUTF() );
    setSensor( in.readInt() );
    // The alarm time is rebuilt from the millisecond count that doWrite stored with getMillis.
    setAlarmDateTime( BAbsTime.make( in.readLong() ) );
    setLiqSenAlmType( in.readUTF() );
  }

  protected void doWrite( DataOutput out )
    throws IOException
  {
    // The order must match doRead: UTF, int, long, UTF. With store "ST01" and an empty alarm type,
    // the body is 6 + 4 + 8 + 2 = 20 bytes. A string whose encoding exceeds 65535 bytes makes
    // writeUTF throw.
    out.writeUTF( getStore() );
    out.writeInt( getSensor() );
    out.writeLong( getAlarmDateTime().getMillis() );
    out.writeUTF( getLiqSenAlmType() );
  }

  public String toString(Context cx)
  {
    // The text comes from the base record's toString; nothing from this record's own fields is
    // added.
    StringBuffer s = new StringBuffer(32);

    s.append(super.toString(cx));

    return s.toString();
  }

}
