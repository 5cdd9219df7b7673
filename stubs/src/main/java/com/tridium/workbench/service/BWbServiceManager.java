// Stand-in for the host framework: keeps the spec of each Workbench service, made once from the spec agent on the service's type.
package com.tridium.workbench.service;

import java.util.HashMap;
import java.util.Map;

import javax.baja.agent.AgentInfo;
import javax.baja.workbench.tool.BWbService;

public final class BWbServiceManager
{
  public static BWbServiceManager make() { return INSTANCE; }

  /** The spec of the service, or null when no spec agent is registered on its type. */
  public synchronized BWbServiceSpec getSpec(BWbService service)
  {
    String key = service.getType().toString();
    BWbServiceSpec spec = specs.get(key);
    if (spec != null) return spec;
    for (AgentInfo a : service.getAgents(null).list())
    {
      if (a.getAgentType().getType().is(BWbServiceSpec.TYPE))
      {
        spec = (BWbServiceSpec)a.getInstance();
        specs.put(key, spec);
        return spec;
      }
    }
    return null;
  }

  private BWbServiceManager() {}

  private static final BWbServiceManager INSTANCE = new BWbServiceManager();
  private final Map<String, BWbServiceSpec> specs = new HashMap<>();
}
