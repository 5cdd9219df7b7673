package com.tridium.systemDb;

import java.util.logging.Logger;

/**
 * The system db module: its log.
 */
public final class BSystemDb
{
  private BSystemDb() { }

  public static final Logger LOGGER = Logger.getLogger("systemDb");
}
