package com.tridium.ndriver.ui;

import com.tridium.ndriver.ui.device.BNDeviceManager;
import com.tridium.ndriver.ui.point.BNPointManager;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.naming.BOrd;
import javax.baja.nre.util.Array;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.ui.CommandArtifact;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrCommand;
import javax.baja.workbench.mgr.MgrController;

/**
 * NMgrControllerUtil holds the discovery and the agent commands of the ndriver managers.
 */
public class NMgrControllerUtil
{
  /**
   * Submit the discovery job of the manager's discovery host, show it in the learn table and
   * keep it as the host's last learn.
   */
  public static CommandArtifact doDiscover(BAbstractManager mgr, Context cx) throws Exception
  {
    Object host = NMgrUtil.findDiscoveryHost(mgr);
    Object submit = host instanceof BComponent ? ((BComponent)host).getSlot("submitDiscoveryJob") : null;
    if (!(submit instanceof Action)) throw new BajaRuntimeException(host + " has no discovery");
    BOrd job = (BOrd)((BComponent)host).invoke((Action)submit, null, cx);
    if (mgr.getLearn() != null)
    {
      mgr.getLearn().setJob(job);
      NMgrStateUtil.saveState(mgr);
    }
    return null;
  }

  /** The controller's commands, then a command for each agent registered on the manager. */
  public static MgrController.IMgrCommand[] makeCommands(MgrController.IMgrCommand[] commands, BNPointManager mgr)
  {
    Array a = new Array(MgrController.IMgrCommand.class).addAll(commands);
    for (AgentInfo info : agents(mgr).list()) a.add(new NPointMgrAgentCommand(mgr, info));
    return (MgrController.IMgrCommand[])a.trim();
  }

  public static MgrController.IMgrCommand[] makeCommands(MgrController.IMgrCommand[] commands, BNDeviceManager mgr)
  {
    Array a = new Array(MgrController.IMgrCommand.class).addAll(commands);
    for (AgentInfo info : agents(mgr).list()) a.add(new NDeviceMgrAgentCommand(mgr, info));
    return (MgrController.IMgrCommand[])a.trim();
  }

  /** An agent command is enabled while the manager shows a component. */
  public static void updateCommands(BAbstractManager mgr)
  {
    for (MgrController.IMgrCommand c : mgr.getController().getCommands())
      if (c instanceof AgentCommand) ((AgentCommand)c).setEnabled(mgr.getCurrentValue() != null);
  }

  private static AgentList agents(BAbstractManager mgr)
  {
    return Sys.getRegistry().getAgents(mgr.getType().getTypeInfo());
  }

  /** Opens the agent on the manager's component. */
  static class AgentCommand extends MgrCommand
  {
    AgentCommand(BAbstractManager mgr, AgentInfo info)
    {
      super(mgr, info.getDisplayName(null));
      this.mgr = mgr;
      this.info = info;
    }

    public CommandArtifact doInvoke()
    {
      mgr.getWbShell().hyperlink(BOrd.make(((BComponent)mgr.getCurrentValue()).getNavOrd(), "view:" + info.getAgentId()));
      return null;
    }

    final BAbstractManager mgr;
    final AgentInfo info;
  }

  public static class NPointMgrAgentCommand extends AgentCommand
  {
    public NPointMgrAgentCommand(BNPointManager mgr, AgentInfo info) { super(mgr, info); }
  }

  public static class NDeviceMgrAgentCommand extends AgentCommand
  {
    public NDeviceMgrAgentCommand(BNDeviceManager mgr, AgentInfo info) { super(mgr, info); }
  }
}
