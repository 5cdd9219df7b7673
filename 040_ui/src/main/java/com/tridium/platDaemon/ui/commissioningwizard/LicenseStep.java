/*
 * Reads the host's installed licences and records in the model the vendor version and the brand.
 * It then compares them with the licences that this machine's database holds for the host ID,
 * giving the licences to add and to update, and lists all three groups. Checked exceptions come
 * out wrapped in BajaRuntimeException.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import java.util.ArrayList;
import java.util.List;

import com.tridium.platDaemon.ui.licenseinstall.DaemonFileList;
import com.tridium.platform.license.LicenseInfo;
import com.tridium.platform.license.LicenseSync;
import com.tridium.platform.license.PortalLicenseUtil;
import com.tridium.sys.license.dom.LicenseDatabase;
import com.tridium.sys.license.dom.VendorLicense;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * LicenseStep shows the host's licences and chooses the licence change: the licences of this machine's licence
 * database for the host that the host lacks or holds in another form. It sets the model's current licences, their
 * version, the brand and the licence selection.
 */
public class LicenseStep
  extends CommissioningWizardStep
{
  public LicenseStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "license"; }

  public boolean isSkipped() { return wizardModel.isSkipLicense(); }

  public void enter()
  {
    try
    {
      CommissioningWizardModel m = wizardModel;
      String hostId = m.daemonSession.getHostProperties().getHostId();
      List<LicenseInfo> current = new ArrayList<>();
      DaemonFileList.readLicenses(m.daemonSession, current);
      m.setCurrentLicenses(current);
      // The version is cleared first, so a host with no tridium licence leaves it null.
      m.setCurrentLicenseVersion(null);
      for (LicenseInfo l : current)
      {
        // If several tridium licences exist, the version of the last one in the list stays.
        if (l.vendorLicense.getVendor().equalsIgnoreCase("tridium")) m.setCurrentLicenseVersion(l.vendorLicense.getVersion());
        // A brand the model already holds is kept. Otherwise the first licence with a non-null
        // brand sets it.
        if (m.getBrandId() == null) m.setBrandId(l.vendorLicense.getBrandId());
      }
      List<LicenseInfo> local = new ArrayList<>();
      // Local licences carry no installed file, so they are wrapped with null.
      for (VendorLicense v : LicenseDatabase.LOCAL_INSTANCE.getLicenses(hostId)) local.add(new LicenseInfo(v, null));
      LicenseSync<LicenseInfo> sync = PortalLicenseUtil.syncLicenses(hostId, current.toArray(new LicenseInfo[0]), local.toArray(new LicenseInfo[0]));
      // A selection is kept when its add list matches, so returning to this step keeps it even if
      // only the update list changed. The review count adds both lists: 2 to add and 1 to update
      // gives 3.
      if (m.getLicenseSelection() == null || !m.getLicenseSelection().getLicenseSync().toAdd.equals(sync.toAdd))
        m.setLicenseSelection(new LicenseSelection(text("review", hostId, sync.toAdd.size() + sync.toUpdate.size()), sync));

      BGridPane grid = new BGridPane(1);
      grid.add(null, new BLabel(text("head", hostId)));
      for (LicenseInfo l : current) grid.add(null, new BLabel(text("installed", l.getInstalledFileName(), l.vendorLicense)));
      for (LicenseInfo l : sync.toAdd) grid.add(null, new BLabel(text("toAdd", l.getInstalledFileName(), l.vendorLicense)));
      for (LicenseInfo l : sync.toUpdate) grid.add(null, new BLabel(text("toUpdate", l.getInstalledFileName(), l.vendorLicense)));
      setContent(grid);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
  }
}
