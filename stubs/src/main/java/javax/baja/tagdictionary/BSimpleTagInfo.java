// Stand-in for the host framework: a tag definition whose tag holds a fixed default value.
package javax.baja.tagdictionary;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BMarker;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSimpleTagInfo extends BTagInfo
{
  public static final Property defaultValue = newProperty(0, BMarker.MARKER, null);

  public BSimpleTagInfo() {}
  public BSimpleTagInfo(BIDataValue value) { setDefaultValue(value); }

  public BIDataValue getDefaultValue() { return (BIDataValue)get(defaultValue); }
  public void setDefaultValue(BIDataValue v) { set(defaultValue, (BValue)v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleTagInfo.class);
}
