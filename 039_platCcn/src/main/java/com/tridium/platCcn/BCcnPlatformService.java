package com.tridium.platCcn;

import com.tridium.platform.BPlatformService;

import java.util.logging.Logger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The CCN platform service: the calls a CCN driver makes on the native driver of the platform.
 * Each platform has its own subclass.
 */
public abstract class BCcnPlatformService
  extends BPlatformService
{
  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BCcnPlatformService.class);

  public Type[] getServiceTypes()
  {
    return new Type[] { TYPE };
  }

  /** Loads the native libraries; true when they are loaded. */
  protected abstract boolean loadLibraries();

  public abstract void openDriverComm(CcnCommProps commProps);
  public abstract CcnResponseBuffer changeTableName(CcnTableDef tableDef);
  public abstract CcnResponseBuffer readTable(CcnTableDef tableDef);
  public abstract CcnResponseBuffer writeTable(CcnTableDef tableDef, byte[] data);
  public abstract CcnResponseBuffer readVariable(CcnVariableDef varDef);
  public abstract CcnResponseBuffer writeVariable(CcnVariableDef varDef, float value);
  public abstract CcnResponseBuffer autoVariable(CcnVariableDef varDef);
  public abstract CcnResponseBuffer readObjectData(CcnObjectDef objectDef);
  public abstract CcnResponseBuffer sendByteArray(byte[] byteArray);
  public abstract void closeDriver();
  public abstract void setLowLevelDebug(boolean bHow, int mask);
  public abstract int changeExtendedParams(boolean broadcastAck, boolean alarmAck, short rxTimeOut, byte rxAddr, byte rxBus, int baudRate);

  protected static final Logger log = Logger.getLogger("platCcn");
}
