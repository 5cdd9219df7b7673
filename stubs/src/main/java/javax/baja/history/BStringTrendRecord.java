// Stand-in for the host framework: a history record of a string value with its status.
package javax.baja.history;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import javax.baja.status.BStatus;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringTrendRecord extends BHistoryRecord
{
  public static final Property value = newProperty(0, "", null);
  public static final Property status = newProperty(0, BStatus.ok, null);

  protected void doWrite(DataOutput out) throws IOException { out.writeUTF(getString(value)); out.writeInt(((BStatus)get(status)).getBits()); }
  protected void doRead(DataInput in) throws IOException { setString(value, in.readUTF()); set(status, BStatus.make(in.readInt())); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringTrendRecord.class);
}
