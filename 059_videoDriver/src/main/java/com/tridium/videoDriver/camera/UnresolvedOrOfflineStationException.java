package com.tridium.videoDriver.camera;

import javax.baja.naming.UnresolvedException;

/**
 * UnresolvedOrOfflineStationException is an exception which is thrown
 * when the station containing a BIVideoCamera (or BIVideoDisplay) 
 * could not be resolved or is offline.
 *
 */
public class UnresolvedOrOfflineStationException extends UnresolvedException
{
  /**
   * A fixed serialization id keeps serialized instances readable across builds of this class.
   */
  private static final long serialVersionUID = -6732218L;
  
  public UnresolvedOrOfflineStationException()
  {
    super();
  }

  public UnresolvedOrOfflineStationException(String msg)
  {
    super(msg);
  }

  /**
   * Keeps the underlying failure as the cause.
   */
  public UnresolvedOrOfflineStationException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
