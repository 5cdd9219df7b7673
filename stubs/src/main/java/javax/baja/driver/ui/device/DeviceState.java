// Stand-in for the host framework: what a device manager keeps for its ord.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.MgrState;

public class DeviceState extends MgrState
{
}
