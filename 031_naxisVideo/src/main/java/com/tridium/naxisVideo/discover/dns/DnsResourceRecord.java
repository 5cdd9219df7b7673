/*
 * Reads and writes one resource record in wire order: name, type, class, 32-bit TTL, then
 * length-prefixed data. Names go through DnsQuestion's readName and writeName.
 */
package com.tridium.naxisVideo.discover.dns;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A resource record of a DNS message: name, type, class, time to live and its data.
 */
public class DnsResourceRecord {
  private String name;
  private int type;
  private int rClass;
  private long ttl;
  private byte[] data;

  public static DnsResourceRecord readResourceRecord(DataInput in) throws IOException
  {
    DnsResourceRecord record = new DnsResourceRecord();
    record.name = DnsQuestion.readName(in);
    record.type = in.readUnsignedShort();
    record.rClass = in.readUnsignedShort();
    // The mask keeps the TTL unsigned: bytes FF FF FF FF, which readInt returns as -1, become
    // 4294967295.
    record.ttl = in.readInt() & 0xFFFFFFFFL;
    // The 16-bit length sizes the array, and readFully throws EOFException if fewer bytes remain.
    record.data = new byte[in.readUnsignedShort()];
    in.readFully(record.data);
    return record;
  }

  public void write(DataOutput out) throws IOException
  {
    DnsQuestion.writeName(out, name);
    out.writeShort(type);
    out.writeShort(rClass);
    // The cast writes back the same 32 bits that the mask kept.
    out.writeInt((int)ttl);
    out.writeShort(data.length);
    out.write(data);
  }

  public String getName() { return name; }
  public int getRecordType() { return type; }
  public byte[] getData() { return data; }
}
