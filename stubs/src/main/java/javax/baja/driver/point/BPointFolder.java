// Stand-in for the host framework: a folder of proxy points under a device's points.
package javax.baja.driver.point;

import javax.baja.util.BFolder;

public class BPointFolder extends BFolder
{
}
