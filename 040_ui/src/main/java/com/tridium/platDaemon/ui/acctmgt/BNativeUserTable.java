package com.tridium.platDaemon.ui.acctmgt;

/**
 * BNativeUserTable lists the operating system users of a host; it knows the name of the host's default account.
 */
public class BNativeUserTable
{
  /** The name of the host's default native account, as the daemon reported it. */
  public static String defaultAccountUserName;
}
