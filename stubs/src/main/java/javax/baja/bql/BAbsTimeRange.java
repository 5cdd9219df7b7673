// Stand-in for the host framework: a range of two absolute times, encoded as "start;end".
package javax.baja.bql;

import java.io.IOException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAbsTimeRange extends BSimple
{
  public static final BAbsTimeRange DEFAULT = new BAbsTimeRange(BAbsTime.NULL, BAbsTime.NULL);

  private BAbsTimeRange(BAbsTime start, BAbsTime end) { this.start = start; this.end = end; }

  public String encodeToString() throws IOException { return start.encodeToString() + ";" + end.encodeToString(); }

  public BObject decodeFromString(String s) throws IOException
  {
    int semi = s.indexOf(';');
    if (semi < 0) throw new IOException("Invalid time range: " + s);
    return new BAbsTimeRange((BAbsTime)BAbsTime.NULL.decodeFromString(s.substring(0, semi)), (BAbsTime)BAbsTime.NULL.decodeFromString(s.substring(semi + 1)));
  }

  private final BAbsTime start, end;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTimeRange.class);
}
