package com.tridium.box;

/**
 * An error that occurred in the server session.
 */
public class ServerSessionException
  extends Exception
{
  /**
   * Package-private, so only classes in com.tridium.box can create it.
   */
  ServerSessionException(String msg) {
    super(msg);
  }

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = -812866045665191561L;
}
