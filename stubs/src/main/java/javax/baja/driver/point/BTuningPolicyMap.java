// Stand-in for the host framework: the tuning policies of a network's proxy points.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;

public class BTuningPolicyMap extends BComponent
{
}
