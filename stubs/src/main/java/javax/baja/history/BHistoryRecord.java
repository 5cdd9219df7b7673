// Stand-in for the host framework: a history record, a struct stamped with a time whose own fields the subclass writes and reads.
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHistoryRecord extends BStruct
{
  public static final Property timestamp = newProperty(0, BAbsTime.NULL, null);
  public BAbsTime getTimestamp() { return (BAbsTime)get(timestamp); }
  public void setTimestamp(BAbsTime t) { set(timestamp, t, null); }

  public static final Type TYPE = Sys.loadType(BHistoryRecord.class);

  protected BHistoryRecord() {}
  protected BHistoryRecord(BAbsTime ts) { setTimestamp(ts); }

  public boolean isFixedSize() { return true; }

  /** Writes the timestamp, then the subclass's fields. */
  public final void write(DataOutput out) throws IOException
  {
    out.writeLong(getTimestamp().getMillis());
    doWrite(out);
  }

  /** Reads what write wrote. */
  public final BHistoryRecord read(DataInput in) throws IOException
  {
    setTimestamp(BAbsTime.make(in.readLong()));
    doRead(in);
    return this;
  }

  protected abstract void doWrite(DataOutput out) throws IOException;
  protected abstract void doRead(DataInput in) throws IOException;

  public String toString(Context cx) { return getTimestamp().toString(cx); }
}
