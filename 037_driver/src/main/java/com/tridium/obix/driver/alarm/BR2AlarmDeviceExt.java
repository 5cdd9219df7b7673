package com.tridium.obix.driver.alarm;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The alarm extension of an R2 client: its imports are R2 alarm imports.
 */
public class BR2AlarmDeviceExt
  extends BObixAlarmDeviceExt
{
  public Type getAlarmImportType() { return BR2AlarmImport.TYPE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BR2AlarmDeviceExt.class);
}
