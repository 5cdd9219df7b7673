// Stand-in for the host framework: selects agents of an agent list.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class AgentFilter
{
  public abstract boolean include(AgentInfo agent);

  /** The agents whose type is the given one. */
  public static AgentFilter is(TypeInfo type)
  {
    return new AgentFilter() { public boolean include(AgentInfo a) { return a.getAgentType().is(type); } };
  }

  public static AgentFilter is(Type type) { return is(type.getTypeInfo()); }
  public static AgentFilter is(String spec) { return is(Sys.getRegistry().getType(spec)); }
}
