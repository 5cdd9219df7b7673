// Stand-in for the host framework: an agent (view, editor) registered on a type.
package javax.baja.agent;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public final class AgentInfo implements com.tridium.sys.registry.NAgentInfo
{
  public AgentInfo(TypeInfo agentType, TypeInfo agentOn) { this.agentType = agentType; this.agentOn = agentOn; }

  public String getAgentId() { return agentType.toString(); }
  public TypeInfo getAgentType() { return agentType; }
  public TypeInfo getAgentOn() { return agentOn; }
  public String getDisplayName(Context cx) { return agentType.getType().getDisplayName(cx); }
  public BObject getInstance() { return agentType.getType().getInstance(); }
  public String toString() { return getAgentId(); }

  private final TypeInfo agentType;
  private final TypeInfo agentOn;

  public TypeInfo getTypeInfo() { return agentType; }
}
