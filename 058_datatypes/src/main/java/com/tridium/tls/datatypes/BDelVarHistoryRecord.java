/*
 * Stores one delivery-variance result as a history record: store, tank, product and probe
 * identifiers, a delivery time and three volume figures. Values come either from individual
 * arguments or from a BDeliveryVarianceEntry. doWrite and doRead persist the eight fields in one
 * fixed order that must stay identical on both sides. The base timestamp is set by the
 * constructors and is not among those eight fields.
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

public class BDelVarHistoryRecord extends BHistoryRecord {

  public String  getStore() { return getString(store); }
  public void    setStore(String v) { setString(store, v, null); }
  public static final Property store = newProperty(0, "", null);

  public int     getTank() { return getInt(tank); }
  public void    setTank(int v) { setInt(tank, v, null); }
  public static final Property tank = newProperty(0, 0, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public String  getProduct() { return getString(product); }
  public void    setProduct(String v) { setString(product, v, null); }
  /**
   * Unlike store, this defaults to "XX", so a record built with the no-arg constructor writes a
   * 4-byte UTF field here (2 length bytes plus 2 characters).
   */
  public static final Property product = newProperty(0, "XX", null);

  public int     getProbe() { return getInt(probe); }
  public void    setProbe(int v) { setInt(probe, v, null); }
  public static final Property probe = newProperty(0, 0, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public BAbsTime getDeliveryTime() { return (BAbsTime) get(deliveryTime); }
  public void     setDeliveryTime(BAbsTime v) { set(deliveryTime, v, null); }
  public static final Property deliveryTime = newProperty(0, BAbsTime.make(), null);

  public float   getTicketVolume() { return getFloat(ticketVolume); }
  public void    setTicketVolume(float v) { setFloat(ticketVolume, v, null); }
  public static final Property ticketVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getGuagedVolume() { return getFloat(guagedVolume); }
  public void    setGuagedVolume(float v) { setFloat(guagedVolume, v, null); }
  public static final Property guagedVolume = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public float   getDeliveryVariance() { return getFloat(deliveryVariance); }
  public void    setDeliveryVariance(float v) { setFloat(deliveryVariance, v, null); }
  /**
   * Stored as given; this class does not derive it from ticketVolume and guagedVolume.
   */
  public static final Property deliveryVariance = newProperty(0, 0F, BFacets.make(BFacets.PRECISION, BInteger.make(0)));

  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BDelVarHistoryRecord.class);
  
  private static final long serialVersionUID = 1L;

  /**
   * Leaves each property at its declared default until doRead or the setters fill it.
   */
  public BDelVarHistoryRecord() 
  {
  }
  
  public BDelVarHistoryRecord(BAbsTime timestamp,
                              String store, 
                              int tank,
                              String product,
                              int probe,
                              BAbsTime deliveryTime,
                              float ticketVolume,
                              float guagedVolume,
                              float deliveryVariance
                             ) 
  {
    super(timestamp);
    setStore(store);
    setTank(tank);
    setProduct(product);
    setProbe(probe);
    setDeliveryTime(deliveryTime);
    setTicketVolume(ticketVolume);
    setGuagedVolume(guagedVolume);
    setDeliveryVariance(deliveryVariance);
  }

  /**
   * Takes the entry's current values, so later changes to the entry's properties do not reach this
   * record.
   */
  public BDelVarHistoryRecord(BAbsTime timestamp, BDeliveryVarianceEntry entry) 
  {
    super(timestamp);
    setStore(entry.getStore());
    setTank(entry.getTank());
    setProduct(entry.getProduct());
    setProbe(entry.getProbe());
    setDeliveryTime((BAbsTime) entry.getDeliveryTime().newCopy());
    setTicketVolume(entry.getTicketVolume());
    setGuagedVolume(entry.getGuagedVolume());
    setDeliveryVariance(entry.getDeliveryVariance());
  }

  /**
   * False because two UTF strings make the size vary. With store "7" and product "XX", doWrite
   * emits 3 + 4 + 4 + 4 + 8 + 12 = 35 bytes.
   */
  public boolean isFixedSize() { return false; }
  
  /**
   * Reads in doWrite's order: UTF, int, UTF, int, long, then three floats. The delivery time is
   * rebuilt from its milliseconds alone, and an early end of stream throws EOFException with the
   * earlier fields already set.
   */
  protected void doRead(DataInput in) throws IOException 
  {
    setStore(in.readUTF());
    setTank(in.readInt());
    setProduct(in.readUTF());
    setProbe(in.readInt());
    setDeliveryTime(BAbsTime.make(in.readLong()));
    setTicketVolume(in.readFloat());
    setGuagedVolume(in.readFloat());
    setDeliveryVariance(in.readFloat());
  }

  protected void doWrite(DataOutput out) throws IOException 
  {
    out.writeUTF(getStore());
    out.writeInt(getTank());
    // writeUTF throws UTFDataFormatException if store or product encodes to more than 65535 bytes.
    out.writeUTF(getProduct());
    out.writeInt(getProbe());
    out.writeLong(getDeliveryTime().getMillis());
    out.writeFloat(getTicketVolume());
    out.writeFloat(getGuagedVolume());
    out.writeFloat(getDeliveryVariance());
  }

  /**
   * Only the base record's text is returned; no variance fields are included.
   */
  public String toString(Context ctx) {
    StringBuffer s = new StringBuffer(32);
    s.append(super.toString(ctx));
    return s.toString();
  }
}
