package com.tridium.platEdgeIo;

import com.tridium.platform.BPlatformService;

import java.util.logging.Logger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The base class for the platform service used by the EdgeIo driver.
 * Subclasses provide the OS specific access to the IO device and its files.
 *
 */
public abstract class BEdgeIoPlatformService extends BPlatformService
{
  /**
   * Each subclass overrides getType so the framework reports the concrete OS subclass, not this
   * abstract base.
   */
  public Type getType(){ return TYPE; }
  
  public BEdgeIoPlatformService()
  {
    setPlatformServiceDescription(getLexicon().getText("EdgeIoPlatformService.description"));
  }

  public Type[] getServiceTypes()
  {
    // Subclasses inherit this, so each OS version registers under the base type.
    return new Type[] { TYPE };
  }

  @Override
  public String getLicenseFeature()
  {
    return null;
  }
  
  public abstract void driverInit() throws Exception;
  /**
   * Only the first msgLen bytes of netBytes are sent.
   */
  public abstract void write(byte[] netBytes, int msgLen) throws Exception;
  public abstract int read(byte[] buf) throws Exception;
  public abstract void close() throws Exception;
  public abstract byte[] pointDescriptionFileRead() throws Exception;
  public abstract byte[] ioDefaultsFileRead() throws Exception;
  public abstract void ioDefaultsFileWrite(byte[] buf) throws Exception;
  
  public static final Type TYPE = Sys.loadType(BEdgeIoPlatformService.class);
  
  public static Logger log = Logger.getLogger("platEdgeIo");
}
