// Stand-in for the host framework: the configuration of a history: its id, time zone, record type and value facets.
package javax.baja.history;

import javax.baja.sys.*;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;

public class BHistoryConfig extends BStruct
{
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public BHistoryId getId() { return (BHistoryId)get(id); }
  public void setId(BHistoryId v) { set(id, v, null); }

  public static final Property timeZone = newProperty(0, BTimeZone.getLocal(), null);
  public BTimeZone getTimeZone() { return (BTimeZone)get(timeZone); }
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }

  public static final Property recordType = newProperty(0, BTypeSpec.make(BNumericTrendRecord.TYPE), null);
  public BTypeSpec getRecordType() { return (BTypeSpec)get(recordType); }
  public void setRecordType(BTypeSpec v) { set(recordType, v, null); }

  public static final Property valueFacets = newProperty(0, BFacets.NULL, null);
  public BFacets getValueFacets() { return (BFacets)get(valueFacets); }
  public void setValueFacets(BFacets v) { set(valueFacets, v, null); }

  /** The record type's properties, by name and type. */
  public String getSchema()
  {
    StringBuilder sb = new StringBuilder();
    SlotCursor c = makeRecord().getProperties();
    while (c.next()) sb.append(c.slot().getName()).append(':').append(c.get().getType()).append(';');
    return sb.toString();
  }

  public BHistoryRecord makeRecord() { return (BHistoryRecord)Sys.getType(getRecordType().toString()).getInstance(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
}
