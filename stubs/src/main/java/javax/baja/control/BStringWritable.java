// Stand-in for the host framework: a writable string point.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStringWritable extends BStringPoint implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BStatusString(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStringWritable.class);

  public static final Action emergencyOverride = newAction(0, new BStatusString().getValueValue(), null);
  public void doEmergencyOverride(BValue v) { command("in1", v); }
  public static final Action emergencyAuto = newAction(0, null);
  public void doEmergencyAuto() { command("in1", null); }
  /**
   * Takes a bare string value with no duration, unlike Niagara, whose override action takes an
   * override argument that carries a duration.
   */
  public static final Action override = newAction(0, new BStatusString().getValueValue(), null);
  public void doOverride(BValue v) { command("in8", v); }
  public static final Action auto = newAction(0, null);
  public void doAuto() { command("in8", null); }
  public static final Action set = newAction(0, new BStatusString().getValueValue(), null);
  public void doSet(BValue v) { command("fallback", v); }
}
