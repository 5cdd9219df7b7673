// Stand-in for the host framework: an immutable value that encodes to and from a string.
package javax.baja.sys;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class BSimple extends BValue implements javax.baja.data.BIDataValue
{
  public abstract String encodeToString() throws IOException;
  public abstract BObject decodeFromString(String s) throws IOException;

  public void encode(DataOutput out) throws IOException { out.writeUTF(encodeToString()); }
  public BObject decode(DataInput in) throws IOException { return decodeFromString(in.readUTF()); }

  public BValue newCopy(boolean exact) { return this; }

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    try { return encodeToString().equals(((BSimple)o).encodeToString()); }
    catch (IOException e) { return false; }
  }

  public int hashCode()
  {
    try { return encodeToString().hashCode(); } catch (IOException e) { return 0; }
  }

  public String toString(Context cx) { return toString(); }

  public String toString()
  {
    try { return encodeToString(); } catch (IOException e) { return super.toString(); }
  }
  /** The shared instance equal to this one (values are immutable, so this one serves). */
  public BSimple intern() { return this; }
}
