package com.tridium.eibnetIp.point;

import com.tridium.eibnetIp.enums.BKnxDataTypeEnum;
import com.tridium.eibnetIp.enums.BKnxDimensionEnum;
import com.tridium.eibnetIp.messages.LDataInd;
import com.tridium.eibnetIp.messages.LDataReq;
import com.tridium.eibnetIp.util.EibUtil;

import javax.baja.control.BNumericPoint;
import javax.baja.status.BStatusNumeric;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * KNX proxy of a numeric point: decodes and encodes the value with the datapoint type of the
 * extension (counters, scaling, 2- and 4-byte floats, signed and unsigned integers).
 */
public class BKnxNumericProxyExt
  extends BKnxProxyExt
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BKnxNumericProxyExt.class);

  public BValue readOk(byte[] data) throws IllegalArgumentException
  {
    BDouble v = BDouble.make(decode(data, getDataType()));
    last = v.getDouble();
    readOk(new BStatusNumeric(v.getDouble()));
    return v;
  }

  public void setValue(LDataInd ind)
  {
    // a group read carries no value
    if (ind.getAppControlField() == 0x00) return;
    try { fireBusDataReceived(readOk(ind.getData())); }
    catch (IllegalArgumentException e) { readFail(e.getMessage()); }
    checkPollOnceSatisfied(ind);
  }

  public void updateOutput(BStatusValue sv) { write(((BStatusNumeric)sv).getValue()); }

  public void doSet(BValue val, Context cx) { write(((BINumeric)val).getNumeric()); }

  public void doIncrementCount(BValue val, Context cx) { write(current() + ((BINumeric)val).getNumeric()); }
  public void doDecrementCount(BValue val, Context cx) { write(current() - ((BINumeric)val).getNumeric()); }
  public void doResetCount(Context cx) { write(0); }
  public void doPresetCount(BValue val, Context cx) { doSet(val, cx); }

  /** DPT 3.007 / 3.008: the direction bit over a step code of 1..7 from stepSize; break is 0. */
  public void doStepUpAction(Context cx) { step(getDataType() != BKnxDimensionEnum.dpt3008_controlBlinds); }
  public void doStepDownAction(Context cx) { step(getDataType() == BKnxDimensionEnum.dpt3008_controlBlinds); }
  public void doStepBreakAction(Context cx) { send(this, new byte[] { 0 }, new BStatusNumeric(0)); }

  private void step(boolean directionBit)
  {
    BValue size = get("stepSize");
    int code = Math.max(1, Math.min(7, size instanceof BInteger ? ((BInteger)size).getInt() : 1)) | (directionBit ? 8 : 0);
    send(this, new byte[] { (byte)code }, new BStatusNumeric(code));
  }

  /** Writes the value, held to the range (min, max facets) of the datapoint type. */
  private void write(double v)
  {
    BFacets range = getDataType().getDeviceFacets();
    v = Math.max(range.getd(BFacets.MIN, Double.NEGATIVE_INFINITY), Math.min(range.getd(BFacets.MAX, Double.POSITIVE_INFINITY), v));
    if (send(this, encode(v, getDataType()), new BStatusNumeric(v))) last = v;
  }

  /** The value last written or read, else the point's out. */
  private double current() { return Double.isNaN(last) ? ((BNumericPoint)getParentPoint()).getNumeric() : last; }

  private volatile double last = Double.NaN;

////////////////////////////////////////////////////////////////
// Datapoint codec
////////////////////////////////////////////////////////////////

  /** The bus bytes of a numeric value of the datapoint type. */
  public static byte[] encode(double v, BKnxDimensionEnum dim)
  {
    int ordinal = dim.getOrdinal();
    long n = Math.round(v);
    switch (dim.getDataType().getOrdinal())
    {
      case BKnxDataTypeEnum.SIZE_1BIT: return new byte[] { (byte)(v != 0 ? 1 : 0) };
      case BKnxDataTypeEnum.SIZE_2BIT: return new byte[] { (byte)(n & 0x3) };
      case BKnxDataTypeEnum.SIZE_4BIT: return new byte[] { (byte)(n & 0xf) };
      case BKnxDataTypeEnum.SIZE_1BYTE:
        if (ordinal == 5001) n = Math.round(v * 255 / 100);
        else if (ordinal == 5003) n = Math.round(v * 255 / 360);
        return new byte[] { (byte)n };
      case BKnxDataTypeEnum.SIZE_2BYTE:
        if (ordinal >= 9000 && ordinal < 10000) return EibUtil.encodeFloat16ToBytes(v);
        return new byte[] { (byte)(n >> 8), (byte)n };
      case BKnxDataTypeEnum.SIZE_4BYTE:
        if (ordinal >= 14000 && ordinal < 15000) return EibUtil.encodeFloat32ToBytes(v);
        return new byte[] { (byte)(n >> 24), (byte)(n >> 16), (byte)(n >> 8), (byte)n };
      default:
        throw new IllegalArgumentException(dim.getTag() + " is not numeric");
    }
  }

  /** The numeric value of bus bytes of the datapoint type. */
  public static double decode(byte[] d, BKnxDimensionEnum dim)
  {
    int ordinal = dim.getOrdinal();
    int size = dim.getDataType().getOrdinal();
    int[] lengths = { 1, 1, 1, 1, 2, 3, 4, 14 };
    if (d == null || d.length != lengths[size])
      throw new IllegalArgumentException("Invalid data length " + (d == null ? 0 : d.length) + " for " + dim.getTag());
    switch (size)
    {
      case BKnxDataTypeEnum.SIZE_1BIT: return d[0] & 0x1;
      case BKnxDataTypeEnum.SIZE_2BIT: return d[0] & 0x3;
      case BKnxDataTypeEnum.SIZE_4BIT: return d[0] & 0xf;
      case BKnxDataTypeEnum.SIZE_1BYTE:
        if (ordinal == 5001) return (d[0] & 0xff) * 100.0 / 255;
        if (ordinal == 5003) return (d[0] & 0xff) * 360.0 / 255;
        if (ordinal == 6010 || ordinal == 6020) return d[0];
        return d[0] & 0xff;
      case BKnxDataTypeEnum.SIZE_2BYTE:
        if (ordinal >= 9000 && ordinal < 10000) return EibUtil.getFloat16Value(d);
        if (ordinal == 8001) return (short)(((d[0] & 0xff) << 8) | (d[1] & 0xff));
        return ((d[0] & 0xff) << 8) | (d[1] & 0xff);
      case BKnxDataTypeEnum.SIZE_4BYTE:
        if (ordinal >= 14000 && ordinal < 15000) return EibUtil.getFloat32Value(d);
        int i = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
        return ordinal == 13001 ? i : i & 0xffffffffL;
      default:
        throw new IllegalArgumentException(dim.getTag() + " is not numeric");
    }
  }

  /**
   * Sends a group write of the data to the primary group address and reports the result as the
   * write of the value; the compact (optimized) form is used for types of less than a byte.
   * True when the gateway confirmed it.
   */
  static boolean send(BKnxProxyExt ext, byte[] data, BStatusValue sv)
  {
    LDataReq req = new LDataReq(ext.getGroupAddresses().getPrimaryGroupAddress(), data,
      ext.getDataType().getDataType().usesCompactForm());
    if (ext.network().getTunnelLayer().sendTunnelRequest(ext.device(), req))
    {
      ext.writeOk(sv);
      if (ext.getPollAfterWrite()) ext.doPollNow();
      return true;
    }
    ext.writeFail("no confirmation");
    return false;
  }
}
