// Stand-in for the host framework: a BACnet object identifier (object type and instance number), encoded "type:instance".
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetObjectIdentifier extends BSimple
{
  public static final BBacnetObjectIdentifier DEFAULT = new BBacnetObjectIdentifier(1023, 4194303);

  public static BBacnetObjectIdentifier make(int objectType, int instance) { return new BBacnetObjectIdentifier(objectType, instance); }

  public int getObjectType() { return objectType; }
  public int getInstanceNumber() { return instance; }

  public String encodeToString() { return objectType + ":" + instance; }
  public BBacnetObjectIdentifier decodeFromString(String s)
  {
    int i = s.indexOf(':');
    return make(Integer.parseInt(s.substring(0, i)), Integer.parseInt(s.substring(i + 1)));
  }
  public boolean equals(Object o) { return o instanceof BBacnetObjectIdentifier && ((BBacnetObjectIdentifier)o).objectType == objectType && ((BBacnetObjectIdentifier)o).instance == instance; }
  public int hashCode() { return (objectType << 22) | instance; }

  private BBacnetObjectIdentifier(int objectType, int instance) { this.objectType = objectType; this.instance = instance; }

  private final int objectType;
  private final int instance;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetObjectIdentifier.class);
}
