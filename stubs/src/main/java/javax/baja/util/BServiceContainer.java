// Stand-in for the host framework: the station's folder of services, started before the rest.
package javax.baja.util;

import javax.baja.sys.BComponent;

public class BServiceContainer extends BComponent
{
}
