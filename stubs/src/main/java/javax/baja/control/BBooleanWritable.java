// Stand-in for the host framework: a writable boolean point.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBooleanWritable extends BBooleanPoint implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BStatusBoolean(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);

  public static final Action emergencyActive = newAction(0, null);
  public void doEmergencyActive() { command("in1", BBoolean.make(true)); }
  public static final Action emergencyInactive = newAction(0, null);
  public void doEmergencyInactive() { command("in1", BBoolean.make(false)); }
  public static final Action emergencyAuto = newAction(0, null);
  public void doEmergencyAuto() { command("in1", null); }
  /**
   * The override actions take no argument in this stub, so an override here has no duration,
   * unlike the framework, whose override actions take one.
   */
  public static final Action active = newAction(0, null);
  public void doActive() { command("in8", BBoolean.make(true)); }
  public static final Action inactive = newAction(0, null);
  public void doInactive() { command("in8", BBoolean.make(false)); }
  public static final Action auto = newAction(0, null);
  public void doAuto() { command("in8", null); }
  public static final Action set = newAction(0, new BStatusBoolean().getValueValue(), null);
  public void doSet(BValue v) { command("fallback", v); }
}
