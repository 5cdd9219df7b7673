package com.tridium.provisioningNiagara.time;

import com.tridium.platform.daemon.message.UpdateTimeMessage;
import com.tridium.provisioningNiagara.ProvisioningConnectionUtil;

import java.util.Collections;
import java.util.Set;

import javax.baja.batchJob.BBatchJobService;
import javax.baja.batchJob.driver.BDeviceJobStep;
import javax.baja.batchJob.driver.BDeviceStepDetails;
import javax.baja.batchJob.driver.DeviceNetworkJobOp;
import javax.baja.driver.BDevice;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * {@code BSetTimeJobStep} sets the time on a particular device.  If the date is set, then the time is explicitly set to
 * the configured date, time and time zone.
 * If the date is not set, the time will be set to the current local time and its time zone.
 */
@NiagaraType
@NiagaraProperties(
  {
    @NiagaraProperty(
      name = "date",
      type = "baja:Date",
      defaultValue = "BDate.NULL"
    ),
    @NiagaraProperty(
      name = "time",
      type = "baja:Time",
      defaultValue = "BTime.DEFAULT"
    ),
    @NiagaraProperty(
      name = "timeZone",
      type = "baja:TimeZone",
      defaultValue = "BTimeZone.NULL"
    )
  }
)
public class BSetTimeJobStep
  extends BDeviceJobStep
{
/*- Generated Niagara Definitions -*/

  /*+ ------------------------------------------------------------
    BEGIN -- DO NOT EDIT-BEGIN MARKER GENERATED CODE                ---------
    ------------------------------------------------------------ */

////////////////////////////////////////////////////////////////
// Property "date"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code date} property.
   * @see #getDate
   * @see #setDate
   */
  public static final Property date = newProperty(0, BDate.NULL, null);
  
  /**
   * Get the {@code date} property.
   * @see #date
   */
  public BDate getDate() { return (BDate)get(date); }
  
  /**
   * Set the {@code date} property.
   * @see #date
   */
  public void setDate(BDate v) { set(date, v, null); }

////////////////////////////////////////////////////////////////
// Property "time"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code time} property.
   * @see #getTime
   * @see #setTime
   */
  public static final Property time = newProperty(0, BTime.DEFAULT, null);
  
  /**
   * Get the {@code time} property.
   * @see #time
   */
  public BTime getTime() { return (BTime)get(time); }
  
  /**
   * Set the {@code time} property.
   * @see #time
   */
  public void setTime(BTime v) { set(time, v, null); }

////////////////////////////////////////////////////////////////
// Property "timeZone"
////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code timeZone} property.
   * @see #getTimeZone
   * @see #setTimeZone
   */
  public static final Property timeZone = newProperty(0, BTimeZone.NULL, null);
  
  /**
   * Get the {@code timeZone} property.
   * @see #timeZone
   */
  public BTimeZone getTimeZone() { return (BTimeZone)get(timeZone); }
  
  /**
   * Set the {@code timeZone} property.
   * @see #timeZone
   */
  public void setTimeZone(BTimeZone v) { set(timeZone, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////
  
  /**
   * @return the Type for this class.
   */
  @Override
  public Type getType() { return TYPE; }
  
  public static final Type TYPE = Sys.loadType(BSetTimeJobStep.class);

  /*+ ------------------------------------------------------------
    END -- DO NOT EDIT-END MARKER GENERATED CODE                  ---------
    ------------------------------------------------------------ */

  public BSetTimeJobStep() {}

  /**
   * Create a new job step to set the time on a particular device.
   * @param date date to apply to the device(s)
   * @param time time to apply to the device(s)
   * @param timeZone timeZone to apply to the device(s)
   */
  public BSetTimeJobStep(BDate date, BTime time, BTimeZone timeZone)
  {
    setDate(date);
    setTime(time);
    setTimeZone(timeZone);
  }

  @Override
  protected void doRun(BBatchJobService svc, BDeviceStepDetails details,
                       BDevice device, DeviceNetworkJobOp op)
    throws Exception
  {
    ProvisioningConnectionUtil util = new ProvisioningConnectionUtil(device, details);

    // If the date is not set, we'll default to the current local time and its time zone
    if (getDate() == BDate.NULL)
    {
      BAbsTime timeToSet = BAbsTime.now();
      util.sendDaemonMessage(new UpdateTimeMessage(timeToSet,
                                                   null,
                                                   timeToSet.getTimeZone(),
                                                   false));
    }
    else
    {
      util.sendDaemonMessage(new UpdateTimeMessage(BAbsTime.make(getDate(), getTime(), getTimeZone()),
                                                   null, 
                                                   getTimeZone(), 
                                                   false));
    }

    details.success();
  }

  /**
   * Always returns singleton of device.
   */
  @Override
  public Set<BDevice> getParallelExecutionConflicts(BBatchJobService svc, BDevice device,
                                                    Set<BDevice> allDevices, DeviceNetworkJobOp op)
  {
    return Collections.singleton(device);
  }
}
