package com.tridium.portal.api;

/**
 * An error that the licence portal answered with.
 */
public class PortalApiException
  extends Exception
{
  public PortalApiException(String msg) { super(msg); }
}
