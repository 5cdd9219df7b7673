/*
 * Holds one history sample of an in-tank status reading as Niagara properties on top of the base
 * record's timestamp: a store string, a tank number, the time of the reading and an alarm type
 * string. A record is filled in one of three ways: field by field, copied from a
 * BInTankStatusEntry, or read from a stream by doRead. doWrite emits the same four fields in the
 * same order, so doRead can rebuild what it wrote.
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
 * BInTankStaHistoryRecord represents one sampling of inTankStatus.
 */
public class BInTankStaHistoryRecord
  extends BHistoryRecord
{
                                                                         
  public static final Property store = newProperty(0, "", null); 

  public String getStore() { return getString(store); } 

  public void setStore(String v) { setString(store, v, null); } 

                                                                         
  /**
   * Tank is an int property whose facets set precision 0, so it is shown with no decimal places.
   */
  public static final Property tank = newProperty(0, 0, BFacets.make("precision", BInteger.make(0))); 

  public int getTank() { return getInt(tank); } 

  public void setTank(int v) { setInt(tank, v, null); } 

                                                                         
  public static final Property readTime = newProperty(0, BAbsTime.make(), null); 

  public BAbsTime getReadTime() { return (BAbsTime)get(readTime); } 

  public void setReadTime(BAbsTime v) { set(readTime, v, null); } 

                                                                         
  public static final Property inTankAlarmType = newProperty(0, "", null); 

  public String getInTankAlarmType() { return getString(inTankAlarmType); } 

  public void setInTankAlarmType(String v) { setString(inTankAlarmType, v, null); } 

//////////////////////////////////////////////////////////////////
// Type
//////////////////////////////////////////////////////////////////
  
  public Type getType() { return TYPE; } 

  public static final Type TYPE = Sys.loadType(BInTankStaHistoryRecord.class); 

  

  private static final long serialVersionUID = 1; 

  /**
   * Construct and initialize to system defaults.
   */
  public BInTankStaHistoryRecord()
  {
  }

  public BInTankStaHistoryRecord( BAbsTime timestamp,
                                  String store,
                                  int    tank,
                                  BAbsTime readTime,
                                  String inTankAlarmType )
  {
    // The base record keeps the sample timestamp, which is separate from readTime. The four fields
    // are set after it.
    super( timestamp );

    setStore( store );
    setTank( tank );
    setReadTime( readTime );
    setInTankAlarmType( inTankAlarmType );
  }

  public BInTankStaHistoryRecord( BAbsTime timestamp,
                                  BInTankStatusEntry entry )
  {
    super( timestamp );

    setStore( entry.getStore() );
    setTank( entry.getTank() );
    // Only the read time goes through newCopy() before it is set; store, tank and alarm type are
    // passed straight from the entry's getters.
    setReadTime( (BAbsTime) entry.getReadTime().newCopy() );
    setInTankAlarmType( entry.getInTankAlarmType() );
  }

  /**
   * The size is not fixed because writeUTF stores each string as a two-byte length followed by its
   * encoded bytes, so the record grows with the store and alarm-type text.
   */
  public boolean isFixedSize() { return false; } 

  protected void doRead( DataInput in )
    throws IOException
  {
    setStore( in.readUTF() );
    setTank( in.readInt() );
    // Times travel as millisecond counts, written with getMillis and rebuilt here with
    // BAbsTime.make.
    setReadTime( BAbsTime.make( in.readLong() ) );
    setInTankAlarmType( in.readUTF() );
  }

  /**
   * The field order must mirror doRead: UTF, int, long, UTF. With store "S1" and an empty alarm
   * type, these writes produce 4 + 4 + 8 + 2 = 18 bytes. A string whose encoding exceeds 65535
   * bytes makes writeUTF throw.
   */
  protected void doWrite( DataOutput out )
    throws IOException
  {
    out.writeUTF( getStore() );
    out.writeInt( getTank() );
    out.writeLong( getReadTime().getMillis() );
    out.writeUTF( getInTankAlarmType() );
  }

  public String toString(Context cx)
  {
    StringBuffer s = new StringBuffer(32);

    s.append(super.toString(cx));

    return s.toString();
  }

}
