// Stand-in for the host framework: a class of alarms that recipients subscribe to.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmClass extends BComponent
{
  /** The alarm data key of an escalated alarm, and its levels. */
  public static final String ESCALATED = "escalated";
  public static final String LEVEL_1 = "level1";
  public static final String LEVEL_2 = "level2";
  public static final String LEVEL_3 = "level3";

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAlarmClass.class);
}
