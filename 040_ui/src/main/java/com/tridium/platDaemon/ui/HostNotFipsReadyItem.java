package com.tridium.platDaemon.ui;

import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;

/**
 * HostNotFipsReadyItem is one reason why a host is not ready for FIPS mode.
 */
public class HostNotFipsReadyItem
{
  public HostNotFipsReadyItem(String description) { this.description = description; }

  public BWidget getDescriptionWidget() { return new BLabel(description); }

  private final String description;
}
