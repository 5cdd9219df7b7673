/*
 * Adds EDE-based discovery to the stock BACnet device manager. The controller's discover command
 * opens a configuration chooser and asks the EDE workbench service to submit a discovery job for
 * the current network. It then leases the job, registers for its component events and loads it
 * into the job bar and the learn object. handleComponentEvent watches that job; once its state is
 * complete, the learn object fills the learn table from the job's discovery-device children, under
 * an extra key-name column. When rows are added, the model gives each new device that came from an
 * EDE record a display name equal to the record's key name.
 */
package com.obrelix.bacnetEde.wb;

import com.tridium.bacnet.job.BDiscoveryDevice;
import com.tridium.bacnet.ui.device.BBacnetDeviceManager;
import com.tridium.bacnet.ui.device.BacnetDeviceController;
import com.tridium.bacnet.ui.device.BacnetDeviceLearn;
import com.tridium.bacnet.ui.device.BacnetDeviceModel;
import com.obrelix.bacnetEde.BEdeConfig;
import com.obrelix.bacnetEde.BEdeRecord;
import com.obrelix.bacnetEde.jobs.BDeviceDiscoveryJob;
import com.obrelix.bacnetEde.jobs.BEdeDiscoveryDevice;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.driver.BDevice;
import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.AgentOn;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.util.BFormat;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.tool.WbServiceManager;

/**
 * Bacnet device manager with EDE discovery support
 *
 */
@NiagaraType(agent = @AgentOn(types = {"bacnet:BacnetNetwork"}, defaultAgent = AgentOn.Preference.NOT_PREFERRED))
public class BEdeBacnetDeviceManager
    extends BBacnetDeviceManager
{

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdeBacnetDeviceManager.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected MgrModel makeModel()
  {
    return new Model( this );
  }

  @Override
  protected MgrController makeController()
  {
    return new Controller( this );
  }

  @Override
  protected MgrLearn makeLearn()
  {
    return new Learn( this );
  }

  @Override
  public void started()
      throws Exception
  {
    // The EDE workbench service must be running before discovery, because doDiscover obtains it
    // through BWbEdeService.getService(). It is started only when the service manager reports it
    // is not running, so an already running service is left as is.
    super.started();
    // ensure EDE Tool is started
    WbServiceManager manager = BWbEdeService.getManager();
    if (!manager.isRunning(BWbEdeService.TYPE.getTypeInfo()))
    {
      manager.start(BWbEdeService.TYPE.getTypeInfo());
    }
  }

  // determine when job is complete
  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    // Only events from a device discovery job are handled. Events from any other component are
    // ignored.
    if (event.getSourceComponent().getType().is(BDeviceDiscoveryJob.TYPE))
    {
      BJob job = (BJob) event.getSourceComponent();

      // The flag is set before jobComplete is called, so the learn object already reports the job
      // as finished while it rebuilds its table.
      if (job.getJobState().isComplete())
      {
        ((BEdeBacnetDeviceManager.Learn) getLearn()).setJobComplete(true);
        bacLearn().jobComplete(job);
      }
    }
  }

  /**
   * MgrModel
   */
  private class Model
      extends BacnetDeviceModel
  {
    Model(BBacnetDeviceManager mgr)
    {
      super( mgr );
    }

    // add instances
    @Override
    public CommandArtifact addInstances(MgrEditRow[] rows, Context cx)
        throws Exception
    {
      // The base model creates the device components first. The renaming below looks them up by
      // slot name in the parent, so it must run after this call.
      CommandArtifact artifact = super.addInstances( rows, cx );
      if (rows.length > 0)
      {
        // The manager's current value is the network that received the new devices. Leasing it
        // loads its children before they are looked up by slot name.
        BComponent parent = (BComponent) getManager().getCurrentValue();
        parent.lease(); //leased

        for (MgrEditRow row : rows)
        {
          if (!(row.getDiscovery() instanceof BEdeDiscoveryDevice)) // not discovered from EDE
            continue;
          BEdeDiscoveryDevice disc = (BEdeDiscoveryDevice) row.getDiscovery();
          BEdeRecord record = disc.getEdeRecord();
          //set name
          String objectName = record.getObjectName();
          // The lookup relies on the new device's slot name being the escaped EDE object name. If
          // no slot has that name, or the slot holds something other than a device, the row keeps
          // its default display name.
          String slotName = SlotPath.escape( objectName );
          BValue bValue = parent.get( slotName );
          if (null != bValue)
          {
            if (!bValue.getType().is( BDevice.TYPE )) // not a device
              continue;
            BDevice dev = (BDevice) bValue;

            Property propertyInParent = dev.getPropertyInParent();
            String keyName = record.getKeyName();
            // Only the display name changes. The slot name stays the escaped object name, so ords
            // still use the object name while the tree shows the key name.
            parent.setDisplayName( propertyInParent, BFormat.make( keyName ), cx );
          }
        }
      }
      return artifact;
    }
  }

  /**
   * MgrController
   */
  private class Controller
      extends BacnetDeviceController
  {
    Controller(BBacnetDeviceManager mgr) { super(mgr); }

    /**
     * Update discover command
     */
    public void updateCommands()
    {
      // Cancel is enabled only while a job runs. Discover is enabled only when there is no job or
      // it is not running, so the two are never enabled together.
      cancel.setEnabled( (job != null) && job.getJobState().isRunning());
      discover.setEnabled( (job == null) || ! job.getJobState().isRunning());
    }

    /**
     * Create button cmds.
     */
    @Override
    protected MgrController.IMgrCommand[] makeCommands()
    {
      // makeActionBar passes this same array to makeActionPane, so this list decides which
      // commands the action bar offers.
      return new MgrController.IMgrCommand[] //
          {                        //
              newCommand,                             //
              edit,                             //
              learnMode,                       //
              discover,                        //
              cancel,                        //
              add                          //
          };
    }

    /**
     * Build action bar.
     */
    @Override
    public BWidget makeActionBar()
    {
      MgrController.IMgrCommand[] cmds = makeCommands();
      return makeActionPane( cmds );
    }

    /**
     * Do Discover
     *
     * @param cx context
     */
    @Override
    public CommandArtifact doDiscover(Context cx)
        throws Exception
    {
      // Learn mode is switched on before the dialog opens, so the learn table is shown even when
      // the dialog is cancelled.
      learnMode.setSelected( true );
      BWbEdeService.checkLicense();
      BEdeConfigSelector content = new BEdeConfigSelector();
      int result = BDialog.open( getManager(), "EDE Device Discovery",
                                 content, BDialog.OK_CANCEL);
      if (result == BDialog.OK)
      {
        try
        {
          BEdeConfig config = content.getSelectedConfig();
            if (null != config)
            {
              // Get parent network, and exec service
              BBacnetNetwork network = BEdeBacnetDeviceManager.this.getNetwork();
              BWbEdeService service = BWbEdeService.getService();
              BOrd jobOrd = service.submitDeviceDiscovery( config, network, cx );

              // Resolving the ord yields the job component. Registering it for component events
              // lets handleComponentEvent see its state changes, and loading it into the job bar
              // shows its progress.
              BJob job = (BJob) jobOrd.get();
              job.lease();
              BEdeBacnetDeviceManager.this.registerForComponentEvents(job);
              // update discovery
              BEdeBacnetDeviceManager.this.getJobBar().load( job );
              BEdeBacnetDeviceManager.this.getLearn().setJob( job );    // Learn gets the job too so that we can check for completion
            }
            else
            {
              throw new BajaRuntimeException("No configuration selected. " +
                                                 "Please select a configuration to process EDE.");
            }
        }
        catch (Exception e)
        {
          // Every failure in the block reaches the caller as a BajaRuntimeException wrapping the
          // original. This includes the missing-configuration exception thrown just above, which
          // ends up wrapped a second time.
          throw new BajaRuntimeException(e);
        }
      }
      // No CommandArtifact is returned, so there is nothing to undo for this command.
      return null;
    }
  }

  public class Learn
      extends BacnetDeviceLearn
  {
    Learn(BBacnetDeviceManager mgr) { super(mgr); }

    /*
     * Make columns.
     */
    @Override
    protected MgrColumn[] makeColumns()
    {
      MgrColumn[] baseCols = super.makeColumns();
      // Every base column is kept and one is appended for the EDE key name. For example, 8 base
      // columns give 9, with the key-name column at index 8.
      MgrColumn[] learnCols = new MgrColumn[baseCols.length + 1];
      System.arraycopy( baseCols, 0, learnCols, 0, baseCols.length );
      learnCols[baseCols.length] = colKeyname;
      return learnCols;
    }

    // fill the learn table with the devices discovered by the job
    @Override
    public void jobComplete(BJob job)
    {
      if (job instanceof BDeviceDiscoveryJob )
      {
        // The job is leased one level deep so its discovered-device children are loaded before
        // getChildren collects them.
        job.lease(1);
        BDiscoveryDevice[] lastLearn =
            (BDiscoveryDevice[]) job.getChildren( BDiscoveryDevice.class );
        updateRoots(lastLearn);
      }
    }


    /**
     * These accessors expose the completion flag that handleComponentEvent sets once the discovery
     * job finishes.
     */
    public boolean getJobComplete(){return jobComplete;}
    public void setJobComplete(boolean v){jobComplete = v;}
  }



  // For the Keyname col in the learn table
  private MgrColumn colKeyname = new MgrColumn.PropPath(
      new javax.baja.sys.Property[] {
          BEdeDiscoveryDevice.EdeRecord,
          BEdeRecord.keyName });

  private BJob job;


}
