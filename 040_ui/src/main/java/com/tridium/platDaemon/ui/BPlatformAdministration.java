package com.tridium.platDaemon.ui;

import com.tridium.platDaemon.ui.commissioningwizard.CommissioningWizardModel;
import com.tridium.platDaemon.ui.config.BNreConfigurationPrompt;
import com.tridium.platDaemon.ui.config.BSystemLogDialog;
import com.tridium.platform.daemon.BDaemonSession;
import com.tridium.platform.ui.util.BButtonPane;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BLabel;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.util.BTitlePane;
import javax.baja.ui.wizard.BWizard;

/**
 * BPlatformAdministration is the view of a platform daemon session from which the host is administered: it opens the
 * commissioning wizard, the runtime memory configuration and the system logs of the host on the session.
 */
public class BPlatformAdministration
  extends BDaemonSessionView
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPlatformAdministration.class);

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BPlatformAdministration()
  {
    BButtonPane buttons = new BButtonPane();
    buttons.add(new CommissionCommand());
    buttons.add(new NreMemoryCommand());
    buttons.add(new SystemLogCommand());
    setContent(new BTitlePane(getTypeDisplayName(null), new BEdgePane(hostLabel = new BLabel(), null, null, null, buttons)));
  }

  @Override
  protected void doLoadSession(BDaemonSession session, Context cx)
  {
    hostLabel.setText(session.getRemoteAddressString());
  }

////////////////////////////////////////////////////////////////
// Commands
////////////////////////////////////////////////////////////////

  /** Runs the commissioning wizard on the host. */
  private class CommissionCommand
    extends Command
  {
    public CommissionCommand()
    {
      super(BPlatformAdministration.this, TYPE.getModule(), "PlatformAdministration.commission");
    }

    public CommandArtifact doInvoke()
      throws Exception
    {
      new BWizard(new CommissioningWizardModel(BPlatformAdministration.this, getDaemonSession(), false)).open();
      return null;
    }
  }

  /** Lets the user share the host's memory between the runtime's pools; a change is sent to the host. */
  private class NreMemoryCommand
    extends Command
  {
    public NreMemoryCommand()
    {
      super(BPlatformAdministration.this, TYPE.getModule(), "PlatformAdministration.nreMemory");
    }

    public CommandArtifact doInvoke()
      throws Exception
    {
      BNreConfigurationPrompt prompt = BNreConfigurationPrompt.prompt(BPlatformAdministration.this, getDaemonSession());
      if ((prompt != null) && prompt.changesOccurred)
      {
        getDaemonSession().sendMessage(prompt.updateMessage);
      }
      return null;
    }
  }

  /** Shows the system logs of the host. */
  private class SystemLogCommand
    extends Command
  {
    public SystemLogCommand()
    {
      super(BPlatformAdministration.this, TYPE.getModule(), "PlatformAdministration.systemLog");
    }

    public CommandArtifact doInvoke()
      throws Exception
    {
      new BSystemLogDialog(BPlatformAdministration.this, getDaemonSession()).open();
      return null;
    }
  }

  private final BLabel hostLabel;
}
