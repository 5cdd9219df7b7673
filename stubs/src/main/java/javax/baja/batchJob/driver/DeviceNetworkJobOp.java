// Stand-in for the host framework: the run of a device-network job that its device steps are run under: the job and the devices it covers.
package javax.baja.batchJob.driver;

import java.util.Set;
import javax.baja.driver.BDevice;

public class DeviceNetworkJobOp
{
  public DeviceNetworkJobOp(BDeviceNetworkJob job, Set<BDevice> devices)
  {
    this.job = job;
    this.devices = devices;
  }

  public BDeviceNetworkJob getJob() { return job; }
  public Set<BDevice> getDevices() { return devices; }

  private final BDeviceNetworkJob job;
  private final Set<BDevice> devices;
}
