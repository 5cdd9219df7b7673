// Stand-in for the oBIX toolkit: an abstime value (ISO 8601 with offset, and a tz facet).
package obix;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.TimeZone;

public class Abstime extends Val
{
  public Abstime() {}
  public Abstime(String name, long millis) { setName(name); val = OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).toString(); }
  public String getElement() { return "abstime"; }
  public long getMillis() { return OffsetDateTime.parse(val).toInstant().toEpochMilli(); }
  public TimeZone getTimeZone() { return tz == null ? null : TimeZone.getTimeZone(tz); }
  public void setTz(String tz) { this.tz = tz; }
  public String getTz() { return tz; }

  String tz;
}
