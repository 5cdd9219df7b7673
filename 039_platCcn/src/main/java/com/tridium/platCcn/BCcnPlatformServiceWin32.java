/*
 * Windows platform service that reaches a CCN port through the "ccn" native library.
 * openDriverComm loads that library once, opens the port through a native call and records success
 * in commOpened. The table, variable, object and raw-byte operations reject calls with a
 * RuntimeException while that flag is false; otherwise they hand their arguments straight to
 * synchronized native methods and return the CcnResponseBuffer those produce. closeDriver clears
 * the flag before the native close, so a fresh openDriverComm is needed before further I/O.
 */
package com.tridium.platCcn;

import com.tridium.nre.platform.OperatingSystemEnum;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.logging.Level;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BCcnPlatformServiceWin32 is the windows implementation of a
 * BCcnPlatformService.
 *
 */
public class BCcnPlatformServiceWin32
  extends BCcnPlatformService
{
  @Override
public Type getType()
  {
    return TYPE;
  }

  /**
   * Type.
   */
  public static final Type TYPE = Sys.loadType(BCcnPlatformServiceWin32.class);

  /**
   * Only return true if the OperatingSystemEnum.isOS method returns true
   * for Windows and the os.arch system property is "x86".
   */
  public boolean isValidPlatform()
  {
    boolean validOS = OperatingSystemEnum.isOS(OperatingSystemEnum.windows);
    // The property read runs in a privileged block so that it does not depend on the caller's
    // permissions under a security manager.
    boolean validArch = AccessController.doPrivileged((PrivilegedAction<String>)()->{return System.getProperty("os.arch"); }).equals("x86");
    return validOS && validArch;
  }

  /**
   * Loads the ccn native library.
   */
  protected boolean loadLibraries()
  {
    // Once a load has succeeded, later calls return at once and never ask the JVM to load the
    // library again.
    if(nativesLoaded)
      return true;
    
    // A failed load stores false, so the next call tries loading again.
    nativesLoaded =
      AccessController.doPrivileged(
        (PrivilegedAction<Boolean>) () -> {
          try
          {
              log.fine("Loading cnn native library");
              System.loadLibrary("ccn");
              return true;
          }
          catch(Throwable e)
          {
            // Catching Throwable also traps the Errors that library loading can raise, so a
            // missing or bad library is logged and reported as false instead of propagating.
            log.log(Level.SEVERE,"Cannot load cnn native library",e);
          }
          return false;
        }).booleanValue();
    return nativesLoaded;
  }
  
  /**
   * Kept per instance, so each service object does its own first load.
   */
  boolean nativesLoaded = false;
  
  /**
   * @param commProps the CcnCommProps object describing the communications parameters to use to open the port
   */
  public void openDriverComm(CcnCommProps commProps)
  {
    // The native methods must be bound before any of them runs, so loading comes before the open
    // call.
    loadLibraries();
    int openCode = openDriverCommJNI(commProps);
    // Only a return code of zero counts as open; for example, a code of 5 leaves commOpened false
    // and throws with a message naming the port and the code 5.
    commOpened = openCode == 0;
    if(!commOpened)
      throw new RuntimeException("Error opening "+commProps.getCommPortName()+"; return code = "+openCode);
  }
  
  public CcnResponseBuffer changeTableName(CcnTableDef tableDef)
  {
    if (commOpened)
      return(changeTableNameJNI(tableDef));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer readTable(CcnTableDef tableDef)
  {
    if (commOpened)
      return(readTableJNI(tableDef));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer writeTable(CcnTableDef tableDef, byte[] data)
  {
    if (commOpened)
      return(writeTableJNI(tableDef, data));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer readVariable(CcnVariableDef varDef)
  {
    if (commOpened)
      return(readVariableJNI(varDef));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer writeVariable(CcnVariableDef varDef, float value)
  {
    if (commOpened)
      return(writeVariableJNI(varDef, value));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer autoVariable(CcnVariableDef varDef)
  {
    if (commOpened)
      return(autoVariableJNI(varDef));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public void closeDriver()
  {
    if (commOpened)
    {
      // The flag is cleared before the native close, so later operations are rejected even if the
      // close fails; a second closeDriver call throws.
      commOpened = false;
      closeDriverJNI();
    }
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer readObjectData(CcnObjectDef objectDef)
  {
    if(commOpened)
      return (readObjectDataJNI(objectDef));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  public CcnResponseBuffer sendByteArray(byte[] byteArray)
  {
    if(commOpened)
      return (sendByteArrayJNI(byteArray));
    else
      throw new RuntimeException("Cannot proceed because this BCcnPlatformServiceWin32 has no open comm port.");
  }

  /**
   * Unlike the port operations, this call does not check commOpened.
   */
  public void setLowLevelDebug(boolean bHow, int mask)
  {
    setLowLevelDebugJNI(bHow, mask);
  }

  /**
   * Passes all six parameters unchanged and returns the native int result; it does not check
   * commOpened either.
   */
  public int changeExtendedParams(boolean broadcastAck, boolean alarmAck, short rxTimeOut, byte rxAddr, byte rxBus, int baudRate)
  {
    return changeExtendedParamsJNI(broadcastAck, alarmAck, rxTimeOut, rxAddr, rxBus, baudRate);
  }

  /**
   * Every native method is synchronized on this instance, so at most one native call per service
   * object runs at a time.
   */
  private synchronized native int openDriverCommJNI(CcnCommProps commProps);
  private synchronized native CcnResponseBuffer changeTableNameJNI(CcnTableDef tableDef);
  private synchronized native CcnResponseBuffer readTableJNI(CcnTableDef tableDef);
  private synchronized native CcnResponseBuffer writeTableJNI(CcnTableDef tableDef, byte[] data);
  private synchronized native CcnResponseBuffer readVariableJNI(CcnVariableDef varDef);
  private synchronized native CcnResponseBuffer writeVariableJNI(CcnVariableDef varDef, float value);
  private synchronized native CcnResponseBuffer autoVariableJNI(CcnVariableDef varDef);
  private synchronized native CcnResponseBuffer readObjectDataJNI(CcnObjectDef objectDef);
  private synchronized native CcnResponseBuffer sendByteArrayJNI(byte[] byteArray);
  private synchronized native void setLowLevelDebugJNI(boolean bHow, int mask);
  private synchronized native int changeExtendedParamsJNI(boolean broadcastAck, boolean alarmAck, short rxTimeOut, byte rxAddr, byte rxBus, int baudRate);
  private synchronized native void closeDriverJNI();

  /**
   * Set to true only by a successful openDriverComm and reset only by closeDriver; it gates every
   * port operation above.
   */
  private boolean commOpened = false;

}
