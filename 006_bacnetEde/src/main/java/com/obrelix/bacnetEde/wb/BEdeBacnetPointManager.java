/*
 * Adds a point manager for BACnet devices, registered as a non-preferred agent. Its only command,
 * Discover, runs doDiscover: a licence check, a dialog to pick an EDE configuration, then a point
 * discovery job submitted to the workbench EDE service for the device being viewed. The model
 * shows only a name column, and the submitted job is handed to the learn pane built by makeLearn.
 */
package com.obrelix.bacnetEde.wb;

import com.obrelix.bacnetEde.BEdeConfig;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

/**
 * The point manager of a BACnet device with EDE discovery: Discover asks for an EDE configuration
 * and lists the points of this device that its EDE file names.
 */
@NiagaraType(agent = @AgentOn(types = {"bacnet:BacnetDevice"}, defaultAgent = AgentOn.Preference.NOT_PREFERRED))
public class BEdeBacnetPointManager
    extends BAbstractManager
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdeBacnetPointManager.class);

  public BBacnetDevice getDevice()
  {
    // The manager is an agent on bacnet:BacnetDevice, so the viewed value is cast to that type.
    return (BBacnetDevice)getCurrentValue();
  }

  @Override
  protected MgrModel makeModel()
  {
    return new MgrModel(this)
    {
      protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name() }; }
    };
  }

  @Override
  protected MgrLearn makeLearn()
  {
    return new EdePointLearn(this) {};
  }

  @Override
  protected Command[] makeCommands()
  {
    return new Command[] { new Command(this, "Discover")
    {
      // The command passes a null context, which reaches submitPointDiscovery unchanged.
      public CommandArtifact doInvoke() throws Exception { return doDiscover(null); }
    }};
  }

  /** Asks for the EDE configuration and submits the discovery of this device's points. */
  CommandArtifact doDiscover(Context cx)
      throws Exception
  {
    // The licence is checked before the dialog opens.
    BWbEdeService.checkLicense();
    BEdeConfigSelector content = new BEdeConfigSelector();
    // Cancel returns early, with nothing submitted.
    if (BDialog.open(this, "EDE Point Discovery", content, BDialog.OK_CANCEL) != BDialog.OK) return null;
    BEdeConfig config = content.getSelectedConfig();
    if (config == null)
      throw new BajaRuntimeException("No configuration selected. Please select a configuration to process EDE.");
    BOrd jobOrd = BWbEdeService.getService().submitPointDiscovery(config, getDevice(), cx);
    BJob job = (BJob)jobOrd.get();
    // The manager registers for the job's component events before the learn pane is given the job.
    registerForComponentEvents(job, 0);
    getLearn().setJob(job);
    return null;
  }
}
