// Stand-in for the host framework: a component that is the source of alarms.
package javax.baja.alarm;

import javax.baja.sys.BInterface;

public interface BIAlarmSource extends BInterface
{
}
