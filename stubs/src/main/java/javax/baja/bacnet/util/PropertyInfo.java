// Stand-in for the host framework: what a BACnet device knows of one property of an object type: its ASN.1 type and value type spec.
package javax.baja.bacnet.util;

public class PropertyInfo
{
  public PropertyInfo(int asnType, String type) { this.asnType = asnType; this.type = type; }

  public int getAsnType() { return asnType; }
  public String getType() { return type; }

  private final int asnType;
  private final String type;
}
