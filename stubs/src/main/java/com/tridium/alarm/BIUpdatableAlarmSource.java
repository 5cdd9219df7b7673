// Stand-in for the host framework: an alarm source whose alarms the alarm service hands updates to.
package com.tridium.alarm;

import javax.baja.alarm.BAlarmRecord;

public interface BIUpdatableAlarmSource
{
  void updateAlarm(BAlarmRecord record);
}
