// Stand-in for the host framework: the commands of a manager.
package javax.baja.workbench.mgr;

public class MgrController
{
  public MgrController(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  private final BAbstractManager manager;
}
