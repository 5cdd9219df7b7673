// Stand-in for the host framework: marks a component whose place in the station is restricted (e.g. one per station).
package javax.baja.util;

import javax.baja.sys.BInterface;

public interface BIRestrictedComponent extends BInterface
{
}
