// Stand-in for the host framework: a service of the Workbench; started with the program that holds it (here the station start plays the Workbench).
package javax.baja.workbench.tool;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;

public abstract class BWbService
  extends BComponent
  implements BIService
{
}
