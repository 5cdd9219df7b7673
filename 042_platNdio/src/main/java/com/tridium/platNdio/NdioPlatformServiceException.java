package com.tridium.platNdio;

/**
 * Exception type for NDIO platform service errors.
 */
public class NdioPlatformServiceException extends Exception
{
  /**
   * Default constructor.
   */
  public NdioPlatformServiceException() {}

  /**
   * Constructor which takes in an error message.
   * 
   * @param msg The error message.
   */
  public NdioPlatformServiceException(String msg) 
  {
    // Exception stores the text so getMessage() returns it; a null msg leaves the message null.
    super(msg);
  }

  /**
   * Serialization version identifier.
   */
  private static final long serialVersionUID = -6189827012908412922L;
}
