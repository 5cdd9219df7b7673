package com.tridium.nd.user;

/**
 * A user sync that cannot be done.
 */
public class UserSyncException extends RuntimeException
{
  public UserSyncException(String msg) { super(msg); }
}
