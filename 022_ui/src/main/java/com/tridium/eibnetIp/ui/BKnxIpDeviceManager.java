/*
 * Provides the Workbench device manager for a KNXnet/IP network, which shows the network's devices
 * and a learn table of devices found by discovery. Controller.doDiscover clears earlier results,
 * submits a discovery job through the network and subscribes to the job's events.
 * handleComponentEvent then collects each "deviceLearned" value into discoveredDevices and pushes
 * all collected rows to the learn table. When learned rows are added, Model.addInstances copies
 * each row's hardware and service details into the new device. State keeps the running job across
 * view changes and rebuilds the learn rows from it when the view is reopened.
 */
package com.tridium.eibnetIp.ui;

import com.tridium.eibnetIp.BEibnetIpDevice;
import com.tridium.eibnetIp.BEibnetIpNetwork;
import com.tridium.eibnetIp.datatypes.BDeviceHardwareDib;
import com.tridium.eibnetIp.datatypes.BKnxDiscoveryDevice;
import com.tridium.eibnetIp.datatypes.BSupportedServices;
import com.tridium.eibnetIp.job.BKnxDiscoverDevicesJob;

import java.util.Vector;

import javax.baja.driver.BDevice;
import javax.baja.driver.BIDeviceFolder;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.driver.ui.device.DeviceController;
import javax.baja.driver.ui.device.DeviceModel;
import javax.baja.driver.ui.device.DeviceState;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.registry.TypeInfo;
import javax.baja.space.Mark;
import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.BTypeSpec;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrState;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BKnxIpDeviceManager
    extends BDeviceManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE              = Sys.loadType(BKnxIpDeviceManager.class);

  public void doLoadValue(BObject folder, Context context)
  {
    try
    {
      // The network is cached before the base load runs, and getNetwork falls back to deriving it
      // from the current value. If anything here throws, it is printed and swallowed, and the
      // steps after the failure are skipped.
      network = (BEibnetIpNetwork)((BIDeviceFolder)folder).getNetwork();
      super.doLoadValue(folder, context);

      //register for component events on current nodes
      BEibnetIpDevice[] devices = (BEibnetIpDevice[])((BComponent)folder).getChildren(BEibnetIpDevice.class);
      registerForComponentEvents(devices, 1);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  protected MgrModel makeModel()
  {
    return new Model(this);
  }

  protected MgrLearn makeLearn()
  {
    return new Learn(this);
  }

  protected MgrController makeController()
  {
    return new Controller(this);
  }

  protected MgrState makeState()
  {
    return new State();
  }

  public void handleComponentEvent(BComponentEvent event)
  {
    super.handleComponentEvent(event);

    // The source is compared with the current learn job so that events from a previous or
    // unrelated job are ignored. The non-short-circuit & is harmless here, because with no job the
    // comparison is simply false.
    BJob discJob = getLearn().getJob();
    boolean isDiscJob = (discJob != null) & (event.getSourceComponent() == discJob);
    if(isDiscJob)
    {
      if(event.getId() == 5)
      {
        String slotName = event.getSlotName();
        // The slot name is matched case-insensitively. Each matching event appends one device, so
        // the table grows as results arrive rather than only when the job completes.
        if("deviceLearned".equalsIgnoreCase(slotName))
        {
          BKnxDiscoveryDevice value = (BKnxDiscoveryDevice)event.getValue();
          discoveredDevices.addElement(value);
          updateDiscoveryRows();
        }
      }
    }
  }

  /**
   * Rebuilds the learn roots from a snapshot of everything collected so far. When the list is
   * empty the roots are left untouched, so clearing the list alone does not clear the table.
   */
  private void updateDiscoveryRows()
  {
    if(discoveredDevices.size() > 0)
    {
      BKnxDiscoveryDevice[] discoveredRows = new BKnxDiscoveryDevice[discoveredDevices.size()];
      discoveredDevices.copyInto(discoveredRows);
      getLearn().updateRoots(discoveredRows);
    }
  }

  public BEibnetIpNetwork getNetwork()
  {
    if(network == null)
      network = (BEibnetIpNetwork)((BIDeviceFolder)getCurrentValue()).getNetwork();

    return network;
  }
  
  /**
   * Columns that Learn.toRow writes to are stored in the manager's fields while the columns are
   * built. makeColumns must therefore run before any row is converted.
   */
  class Model
    extends DeviceModel
  {
    Model(BKnxIpDeviceManager mgr) 
    {
      super(mgr);
      
    }
    
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[] 
      {
        new MgrColumn.Path(2),
        new MgrColumn.Name(),
        new MgrColumn.Type(2),
        new MgrColumn.Prop(BDevice.enabled, 1),
        colIpAddress = new MgrColumn.Prop(BEibnetIpDevice.ipAddress, 1),
        colMacAddress = new MgrColumn.Prop(BEibnetIpDevice.macAddress, 5),
        colFriendlyName = new MgrColumn.Prop(BEibnetIpDevice.description, 5),
        new MgrColumn.Prop(BEibnetIpDevice.status, 0),
      };
    }
    
    /**
     * Requires at least one row, since the container is taken from the first row's edit. All rows
     * are moved together through a single Mark into that container.
     */
    public CommandArtifact addInstances(MgrEditRow[] rows, Context cx)
    throws Exception
    {
      String[] names = new String[rows.length];
      BEibnetIpDevice[] values = new BEibnetIpDevice[rows.length];
      for(int i=0; i<rows.length; ++i)
      {
        names[i] = rows[i].getName();
        values[i] = (BEibnetIpDevice)rows[i].getTarget();
        BKnxDiscoveryDevice disc = (BKnxDiscoveryDevice)rows[i].getDiscovery();
        // Rows typed in by hand have no discovery record and keep their defaults. Learned rows get
        // copies of the hardware and service details, so the discovery record itself is never
        // attached to the new device.
        if(disc != null)
        {          
          values[i].setDeviceInfo((BDeviceHardwareDib)disc.getDeviceHardware().newCopy());
          values[i].setServicesInfo((BSupportedServices)disc.getSupportedServices().newCopy());
        }
      }
      
      Mark mark = new Mark(values, names);
      BComponent container = rows[0].getEdit().getAddContainer();
      mark.moveTo(container, null);
      return null;
    }
  } 
  class Learn
    extends MgrLearn
  {
    public Learn(BKnxIpDeviceManager manager)
    {
      super(manager);
    }
    
    protected MgrColumn[] makeColumns()
    {
      return new MgrColumn[]
      {
       new MgrColumn.Prop(BKnxDiscoveryDevice.ipAddress, 0),
       new MgrColumn.Prop(BKnxDiscoveryDevice.macAddress, 0),
       new MgrColumn.Prop(BKnxDiscoveryDevice.friendlyName, 0),
      };
    }
    
    /**
     * A discovered device counts as existing when its MAC address equals that of a device in the
     * database. Any other pairing of types never matches.
     */
    public boolean isExisting(Object discovery, BComponent component)
    {
      if((component instanceof BEibnetIpDevice) && (discovery instanceof BKnxDiscoveryDevice))
      {
        BKnxDiscoveryDevice disc = (BKnxDiscoveryDevice)discovery;
        BEibnetIpDevice dev = (BEibnetIpDevice)component;
        return disc.getMacAddress().equals(dev.getMacAddress());
      }
      return false;
    }
    
    public void jobComplete(BJob job)
    {
      updateDiscoveryRows();
    }
    
    /**
     * Every discovery offers exactly one choice of type, built by the no-argument MyTypeInfoImpl
     * constructor.
     */
    public javax.baja.workbench.mgr.MgrTypeInfo[] toTypes(Object discovery)
    {
      return new MgrTypeInfo[] { new MyTypeInfoImpl() };
    }
    
    /**
     * The IP address comes from the control endpoint, while the MAC address and friendly name come
     * from the hardware description. Each value is wrapped as a BString in the Model's columns.
     */
    public void toRow(Object discovery, MgrEditRow row)
    throws Exception
    {
      BKnxDiscoveryDevice disc = (BKnxDiscoveryDevice)discovery;
      row.setCell(colIpAddress, BString.make(disc.getControlEndpoint().getAddress()));
      row.setCell(colMacAddress, BString.make(disc.getDeviceHardware().getMacAddress()));
      row.setCell(colFriendlyName, BString.make(disc.getDeviceHardware().getFriendlyName()));
    }
  }
  
  class Controller
    extends DeviceController
  {
    BKnxIpDeviceManager devManager;
    public Controller(BKnxIpDeviceManager manager)
    {
      super(manager);
      devManager = manager;
    }

    public CommandArtifact doDiscover(Context cx)
    throws Exception
    {
      super.doDiscover(cx);
      // Results from a previous run are dropped before the new job starts. Because
      // updateDiscoveryRows skips an empty list, the old rows stay visible until the first new
      // device arrives.
      devManager.discoveredDevices.removeAllElements();
      devManager.updateDiscoveryRows();        
      // The job must be set on the learn before subscribing, because the subscription reads it
      // back with getJob. Without the subscription, handleComponentEvent would never see
      // deviceLearned events.
      getManager().getLearn().setJob(getNetwork().
          submitDeviceDiscoveryJob());
      getManager().registerForComponentEvents(
          getManager().getLearn().getJob(), 
          2);
      return null;
    }
  }
  
  class State
    extends DeviceState
  {
    /**
     * Remembers the learn job so that a later restore can pick it up again.
     */
    protected void saveForOrd(BAbstractManager m)
    {
      super.saveForOrd(m);
      Learn lrn = (Learn)m.getLearn();
      lastJob = lrn.getJob();
    }
    
    protected void restoreForOrd(BAbstractManager manager)
    {
      super.restoreForOrd(manager);
      BKnxIpDeviceManager devManager = (BKnxIpDeviceManager)manager;
      // The job is restored only while it is still mounted. The cast assumes the saved job is a
      // device discovery job. The collected list is rebuilt from the job's learnedDevices
      // children, so the reopened view shows every device found so far.
      if((lastJob != null) && (lastJob.isMounted()))
      {
        BKnxDiscoverDevicesJob discJob = (BKnxDiscoverDevicesJob)lastJob;
        discJob.lease(2);
        devManager.getLearn().setJob(lastJob);
        devManager.discoveredDevices.removeAllElements();
        BKnxDiscoveryDevice[] jobDevices = (BKnxDiscoveryDevice[])discJob.
                getLearnedDevices().
                getChildren(BKnxDiscoveryDevice.class);
        if(jobDevices.length > 0)
        {
            for(int i=0; i<jobDevices.length; i++)
              devManager.discoveredDevices.addElement(jobDevices[i]);
            devManager.updateDiscoveryRows();
        }
      }
    }

    BJob lastJob;
  }
  

  /**
   * Describes the device type offered when adding or learning. Its display name resolves in this
   * order: an explicit name first, then the lexicon text for EibnetIpDevice types, then the type's
   * own display name.
   */
  static class MyTypeInfoImpl
      extends MgrTypeInfo
  {
    TypeInfo ti;
    String displayName;
    
    MyTypeInfoImpl(TypeInfo proto)
    {
      this.ti = proto;
    }
    
    MyTypeInfoImpl(TypeInfo proto, String disp)
    {
      this.ti = proto;
      this.displayName = disp;
    }
    
    MyTypeInfoImpl()
    {
      this.ti = BTypeSpec.make("eibnetIp:EibnetIpDevice").getTypeInfo();
      this.displayName = lex.getText("deviceManager.mgrTypeInfo.description");
    }
    
    public String getDisplayName()
    {
      if(displayName != null)
        return displayName;
      else if(ti.is(BEibnetIpDevice.TYPE))
        return lex.getText("deviceManager.mgrTypeInfo.description");
      else
        return ti.getDisplayName(null);
    }
    
    public BImage getIcon()
    {
      return BImage.make(ti.getIcon(null));
    }
    
    public BComponent newInstance()
    {
      return (BComponent)ti.getInstance();
    }
    
    /**
     * Matches the given type and any of its subtypes.
     */
    public boolean isMatchable(BComponent db)
    {
      return db.getType().is(ti);
    }
  }
  
  public static javax.baja.workbench.mgr.MgrTypeInfo[] getNewTypes()
  {
    return NEW_TYPES;
  }

  /**
   * Must stay declared above NEW_TYPES, because static fields initialise in textual order and
   * NEW_TYPES reads lex.
   */
  static final UiLexicon lex = new UiLexicon(BKnxIpDeviceManager.class);
  private static final MgrTypeInfo[] NEW_TYPES =
    {
      new MyTypeInfoImpl(
    	  BEibnetIpDevice.TYPE.getTypeInfo(),
    	  lex.getText("deviceManager.mgrTypeInfo.description")),
    };
  private BEibnetIpNetwork network;
  private MgrColumn colIpAddress;
  private MgrColumn colFriendlyName;
  private MgrColumn colMacAddress;
  
  /**
   * Collects learned devices across events. It is emptied when discovery starts and when a saved
   * job is restored.
   */
  private Vector<BKnxDiscoveryDevice> discoveredDevices  = new Vector<BKnxDiscoveryDevice>();
}
