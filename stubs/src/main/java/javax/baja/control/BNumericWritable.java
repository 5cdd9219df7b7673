// Stand-in for the host framework: a writable numeric point.
package javax.baja.control;

import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericWritable extends BNumericPoint implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BStatusNumeric(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericWritable.class);

  public static final Action emergencyOverride = newAction(0, new BStatusNumeric().getValueValue(), null);
  public void doEmergencyOverride(BValue v) { command("in1", v); }
  public static final Action emergencyAuto = newAction(0, null);
  public void doEmergencyAuto() { command("in1", null); }
  /**
   * Takes a bare numeric value with no duration, unlike Niagara, whose override action takes an
   * override argument that carries a duration.
   */
  public static final Action override = newAction(0, new BStatusNumeric().getValueValue(), null);
  public void doOverride(BValue v) { command("in8", v); }
  public static final Action auto = newAction(0, null);
  public void doAuto() { command("in8", null); }
  public static final Action set = newAction(0, new BStatusNumeric().getValueValue(), null);
  public void doSet(BValue v) { command("fallback", v); }
}
