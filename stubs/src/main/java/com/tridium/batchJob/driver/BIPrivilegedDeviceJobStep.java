// Stand-in for the host framework: marks a device job step that only a super user may add to a job.
package com.tridium.batchJob.driver;

import javax.baja.sys.BInterface;

public interface BIPrivilegedDeviceJobStep extends BInterface
{
}
