// Stand-in for the host framework: a plain component that holds other components.
package javax.baja.util;

import javax.baja.sys.BComponent;

public class BFolder extends BComponent
{
}
