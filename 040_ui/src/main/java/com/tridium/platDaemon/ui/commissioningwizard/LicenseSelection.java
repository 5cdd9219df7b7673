package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;

/**
 * LicenseSelection is the licence change chosen in the licence step: the licences to add and update on the host.
 */
public class LicenseSelection
{
  public LicenseSelection(String reviewHeader, LicenseSync<LicenseInfo> licenseSync)
  {
    this.reviewHeader = reviewHeader;
    this.licenseSync = licenseSync;
  }

  public LicenseSync<LicenseInfo> getLicenseSync() { return licenseSync; }
  public String getReviewHeader() { return reviewHeader; }

  private final String reviewHeader;
  private final LicenseSync<LicenseInfo> licenseSync;
}
