// Stand-in for the host framework: a numeric point that is commanded through its actions.
package javax.baja.control;

import javax.baja.sys.*;

public class BNumericWritable extends BNumericPoint implements BIWritablePoint
{
  public static final Property fallback = newProperty(0, new BNumericPoint().getOut().getValueValue(), null);
  public static final Action emergencyOverride = newAction(0, new BNumericPoint().getOut().getValueValue(), null);
  public void doEmergencyOverride(BValue v) { command(v); }
  public static final Action emergencyAuto = newAction(0, null);
  public void doEmergencyAuto() { command(get(fallback)); }
  public static final Action override = newAction(0, new BNumericPoint().getOut().getValueValue(), null);
  public void doOverride(BValue v) { command(v); }
  public static final Action auto = newAction(0, null);
  public void doAuto() { command(get(fallback)); }
  public static final Action set = newAction(0, new BNumericPoint().getOut().getValueValue(), null);
  public void doSet(BValue v) { command(v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericWritable.class);
}
