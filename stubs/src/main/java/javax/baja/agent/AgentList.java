// Stand-in for the host framework: an ordered list of agents, the first one being the default.
package javax.baja.agent;

import java.util.ArrayList;
import java.util.List;

public class AgentList
{
  public int size() { return list.size(); }
  public AgentInfo get(int i) { return list.get(i); }
  public AgentInfo getDefault() { return list.isEmpty() ? null : list.get(0); }
  public AgentInfo[] list() { return list.toArray(new AgentInfo[0]); }
  public void add(AgentInfo agent) { list.add(agent); }

  public int indexOf(String id)
  {
    for (int i = 0; i < list.size(); ++i) if (list.get(i).getAgentId().equals(id)) return i;
    return -1;
  }

  public boolean contains(String id) { return indexOf(id) >= 0; }
  public void remove(String id) { int i = indexOf(id); if (i >= 0) list.remove(i); }
  public void toTop(String id) { int i = indexOf(id); if (i >= 0) list.add(0, list.remove(i)); }

  public AgentList filter(AgentFilter filter)
  {
    AgentList r = new AgentList();
    for (AgentInfo a : list) if (filter.include(a)) r.add(a);
    return r;
  }

  public String toString() { return list.toString(); }

  private final List<AgentInfo> list = new ArrayList<>();

  // Added for the platform module.
  public void remove(AgentInfo agent) { list.remove(agent); }
  public void remove(AgentList agents) { list.removeAll(agents.list); }
  public void swap(int i, int j) { java.util.Collections.swap(list, i, j); }
}
