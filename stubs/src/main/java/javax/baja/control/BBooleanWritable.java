// Stand-in for the host framework: a boolean point that is commanded through its actions.
package javax.baja.control;

import javax.baja.sys.*;

public class BBooleanWritable extends BBooleanPoint implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BBooleanPoint().getOut().getValueValue(), null);
  public static final Action emergencyActive = newAction(0, null);
  public void doEmergencyActive() { command(BBoolean.make(true)); }
  public static final Action emergencyInactive = newAction(0, null);
  public void doEmergencyInactive() { command(BBoolean.make(false)); }
  public static final Action emergencyAuto = newAction(0, null);
  public void doEmergencyAuto() { command(get(fallback)); }
  public static final Action active = newAction(0, null);
  public void doActive() { command(BBoolean.make(true)); }
  public static final Action inactive = newAction(0, null);
  public void doInactive() { command(BBoolean.make(false)); }
  public static final Action auto = newAction(0, null);
  public void doAuto() { command(get(fallback)); }
  public static final Action set = newAction(0, new BBooleanPoint().getOut().getValueValue(), null);
  public void doSet(BValue v) { command(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBooleanWritable.class);
}
