// Stand-in for the host framework: the device manager of a BACnet network.
package com.tridium.bacnet.ui.device;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.driver.ui.device.BDeviceManager;
import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrModel;

public abstract class BBacnetDeviceManager extends BDeviceManager
{
  protected MgrModel makeModel() { return new BacnetDeviceModel(this); }
  protected MgrController makeController() { return new BacnetDeviceController(this); }
  protected MgrLearn makeLearn() { return new BacnetDeviceLearn(this); }

  public BBacnetNetwork getNetwork() { return (BBacnetNetwork)getCurrentValue(); }

  public BacnetDeviceLearn bacLearn() { return (BacnetDeviceLearn)getLearn(); }

  /** Watches the job's state. */
  public void registerForComponentEvents(BJob job) { registerForComponentEvents(job, 0); }

  /** The bar that shows the running job. */
  public JobBar getJobBar() { return jobBar; }

  public static class JobBar
  {
    public void load(BJob job) { this.job = job; }
    public BJob getJob() { return job; }
    private BJob job;
  }

  private final JobBar jobBar = new JobBar();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetDeviceManager.class);
}
