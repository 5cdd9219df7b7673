// Stand-in for the host framework: the BACnet property identifiers that are called, by their standard numbers.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Only nine BACnet property identifiers, and no way to make others; the framework's enum covers
 * the standard's full set.
 */
public final class BBacnetPropertyIdentifier extends BFrozenEnum
{
  public static final BBacnetPropertyIdentifier averageValue = new BBacnetPropertyIdentifier(5);
  public static final BBacnetPropertyIdentifier notificationClass = new BBacnetPropertyIdentifier(17);
  public static final BBacnetPropertyIdentifier eventState = new BBacnetPropertyIdentifier(36);
  public static final BBacnetPropertyIdentifier fileSize = new BBacnetPropertyIdentifier(42);
  public static final BBacnetPropertyIdentifier presentValue = new BBacnetPropertyIdentifier(85);
  public static final BBacnetPropertyIdentifier programState = new BBacnetPropertyIdentifier(92);
  public static final BBacnetPropertyIdentifier systemStatus = new BBacnetPropertyIdentifier(112);
  public static final BBacnetPropertyIdentifier recordCount = new BBacnetPropertyIdentifier(141);
  public static final BBacnetPropertyIdentifier nodeType = new BBacnetPropertyIdentifier(208);

  private BBacnetPropertyIdentifier(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetPropertyIdentifier.class);
}
