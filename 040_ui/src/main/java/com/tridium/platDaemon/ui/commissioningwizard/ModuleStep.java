package com.tridium.platDaemon.ui.commissioningwizard;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import com.tridium.install.InstallScenario;
import com.tridium.install.installable.BDistribution;
import com.tridium.install.installable.BInstallable;
import com.tridium.install.installable.BModuleInstallable;
import com.tridium.install.installable.LocalInstallableRegistry;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.ui.BLabel;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BGridPane;

/**
 * ModuleStep chooses the modules of this machine to install on the host: it sets the model's initial scenario (nothing
 * to install on the host's platform) and the module scenario solved with the modules selected, and selects again the
 * modules that scenario holds when the wizard comes back to it.
 */
public class ModuleStep
  extends CommissioningWizardStep
{
  public ModuleStep(CommissioningWizardModel wizardModel) { super(wizardModel); }

  public String getStepName() { return "module"; }

  public boolean isSkipped() { return wizardModel.isSkipDistInstall(); }

  public void enter()
  {
    try
    {
      CommissioningWizardModel m = wizardModel;
      if (m.getInitialScenario() == null)
        m.setInitialScenario(new InstallScenario(m.getPlatform(), null, null, new BInstallable[0], null, null, null,
          m.getEnabledRuntimeProfiles(), m.getSolutionParms(), LocalInstallableRegistry.getInstance()));
      modules.clear();
      try (LocalInstallableRegistry.InstallableCursor c = LocalInstallableRegistry.getInstance().getInstallables(false, m.sessionTaskHandler, null))
      {
        while (c.next(BModuleInstallable.class)) modules.add(c.get());
      }
      list = new BList();
      list.setMultipleSelection(true);
      for (BInstallable i : modules) list.addItem(i.toString());
      // back here, the modules that the module scenario holds are selected again
      List<String> held = new ArrayList<>();
      if (m.getModuleScenario() != null) for (BInstallable i : m.getModuleScenario().getToInstall()) held.add(i.getInstallableFileName());
      list.setSelectedIndices(IntStream.range(0, modules.size()).filter(i -> held.contains(modules.get(i).getInstallableFileName())).toArray());
      BGridPane grid = new BGridPane(1);
      grid.add(null, new BLabel(text("head")));
      grid.add(null, list);
      setContent(grid);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
  }

  public boolean exit(int type)
  {
    try
    {
      List<BInstallable> chosen = new ArrayList<>();
      for (int i : list.getSelectedIndices()) chosen.add(modules.get(i));
      InstallScenario s = wizardModel.getInitialScenario().solve(wizardModel.sessionTaskHandler, null, null,
        chosen.toArray(new BInstallable[0]), LocalInstallableRegistry.getInstance());
      wizardModel.setModuleScenario(s);
      boolean dists = false;
      for (BInstallable i : s.getToInstall()) dists |= i instanceof BDistribution;
      wizardModel.setModuleScenarioHasDists(dists);
      return true;
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e.toString(), e); }
  }

  private final List<BInstallable> modules = new ArrayList<>();
  private BList list;
}
