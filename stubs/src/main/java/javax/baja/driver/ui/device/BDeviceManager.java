// Stand-in for the host framework: the manager view of the devices of a network or device folder.
package javax.baja.driver.ui.device;

import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public abstract class BDeviceManager extends BAbstractManager
{
  protected MgrModel makeModel() { return new DeviceModel(this); }
  protected javax.baja.workbench.mgr.MgrController makeController() { return new DeviceController(this); }

  /** Discover (the controller's), Add (the learn's) of the discoveries that are not in the container yet, and New. */
  protected javax.baja.ui.Command[] makeCommands()
  {
    return new javax.baja.ui.Command[]
    {
      new javax.baja.ui.Command(this, "Discover", null, null, "")
      {
        public javax.baja.ui.CommandArtifact doInvoke() throws Exception
        {
          if (!(getController() instanceof DeviceController)) throw new IllegalStateException(getType() + " has no discovery");
          return ((DeviceController)getController()).doDiscover(null);
        }
      },
      new javax.baja.ui.Command(this, "Add", null, null, "")
      {
        public javax.baja.ui.CommandArtifact doInvoke() throws Exception
        {
          if (getLearn() == null) throw new IllegalStateException(getType() + " has no discovery");
          java.util.List<Object> l = new java.util.ArrayList<>();
          for (Object d : getLearn().getRoots()) if (getLearn().getExisting(d) == null) l.add(d);
          for (Object d : l) getLearn().add(new Object[] { d }, getLearn().toTypes(d)[0].newInstance().getType().getTypeName(), null);
          return null;
        }
      },
      makeNewCommand()
    };
  }

  /** The device types: those that the manager's static getNewTypes() gives, when it has one. */
  protected MgrTypeInfo[] getNewTypesOf()
  {
    try { return (MgrTypeInfo[])getClass().getMethod("getNewTypes").invoke(null); }
    catch (ReflectiveOperationException | RuntimeException e) { return getModel().getNewTypes(); }
  }
}
