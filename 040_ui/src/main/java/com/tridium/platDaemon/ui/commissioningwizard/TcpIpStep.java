/*
 * Fills the wizard model's TCP/IP settings from the daemon session the first time the step is
 * entered, and shows them as a one-column grid: a heading built from the host name, then one line
 * for each adapter.
 */
package com.tridium.platDaemon.ui.commissioningwizard;

import com.tridium.platform.tcpip.BTcpIpAdapterSettings;
import com.tridium.platform.tcpip.BTcpIpHostSettings;
import com.tridium.platform.tcpip.TcpUtil;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BLabel;
import javax.baja.ui.pane.BGridPane;

/**
 * TcpIpStep reads the host's network settings into the model and shows them (host name and adapters).
 */
public class TcpIpStep
  extends CommissioningWizardStep
{
  public TcpIpStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "tcpip"; }

  public boolean isSkipped() { return wizardModel.isSkipTcp(); }

  public void enter()
  {
    try
    {
      // Loads only on the first entry; later entries reuse the settings already in the model, so
      // they are not read from the host again.
      if (wizardModel.tcpIpSettings == null)
      {
        wizardModel.tcpIpSettings = new BTcpIpHostSettings();
        TcpUtil.loadFromSession(wizardModel.tcpIpSettings, wizardModel.daemonSession);
        // The copy is taken right after loading, so originalTcpIpSettings keeps the values as read
        // from the host.
        wizardModel.originalTcpIpSettings = (BTcpIpHostSettings)wizardModel.tcpIpSettings.newCopy();
      }
      BGridPane grid = new BGridPane(1);
      grid.add(null, new BLabel(text("head", wizardModel.tcpIpSettings.getHostName())));
      for (BTcpIpAdapterSettings a : wizardModel.tcpIpSettings.getAdapters().getChildren(BTcpIpAdapterSettings.class))
        grid.add(null, new BLabel(text("adapter", a.getName())));
      setContent(grid);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
  }
}
