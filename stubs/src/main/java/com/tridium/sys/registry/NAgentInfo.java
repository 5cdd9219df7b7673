// Stand-in for the host framework: the runtime's agent info, which knows its type info.
package com.tridium.sys.registry;

import javax.baja.agent.AgentInfo;
import javax.baja.registry.TypeInfo;

public interface NAgentInfo
{
  TypeInfo getTypeInfo();
}
