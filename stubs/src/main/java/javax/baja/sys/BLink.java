// Stand-in for the host framework: a link that feeds a slot of a component from a slot of another.
package javax.baja.sys;

public class BLink extends BStruct
{
  public static final Property sourceSlotName = newProperty(0, "", null);
  public static final Property targetSlotName = newProperty(0, "", null);

  public String getSourceSlotName() { return getString(sourceSlotName); }
  public String getTargetSlotName() { return getString(targetSlotName); }
}
