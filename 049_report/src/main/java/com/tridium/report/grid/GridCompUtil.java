package com.tridium.report.grid;

import java.util.ArrayList;
import java.util.List;

import javax.baja.agent.AgentInfo;
import javax.baja.agent.AgentList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

/**
 * Rules shared by the grid components: rows and columns are operator slots, and only a user who
 * may write the grid may add or remove them.
 */
public final class GridCompUtil
{
  private GridCompUtil() {}

  public static void addOperatorFlagToAllRowsAndColumns(BComponent grid)
  {
    for (Property p : grid.getPropertiesArray()) addOperatorSlotFlagIfRowOrColumn(grid, p);
  }

  public static void addOperatorSlotFlagIfRowOrColumn(BComponent grid, Property p)
  {
    if (p != null && isRowOrColumn(grid.get(p)))
      grid.setFlags(p, grid.getFlags(p) | Flags.OPERATOR);
  }

  /**
   * A row or column may not be added to or removed from a grid that is read-only to the context.
   */
  public static void checkModifyPermissionsIfRowOrColumn(BComponent grid, BValue value, Context cx)
  {
    if (isRowOrColumn(value) && cx != null &&
        ((cx.getFacets() != null && cx.getFacets().getb("readonly", false)) ||
         (cx.getUser() != null && !grid.getPermissions(cx).hasOperatorWrite())))
      throw new SecurityException("Cannot modify the rows and columns of " + grid.getName());
  }

  /**
   * The agents of the report module come first, the others keep their order after them.
   */
  public static AgentList reorderAgents(AgentList agents)
  {
    List<AgentInfo> first = new ArrayList<>(), rest = new ArrayList<>();
    for (AgentInfo a : agents.list())
      (a.getAgentType().getTypeName().startsWith("report:") ? first : rest).add(a);
    first.addAll(rest);
    AgentList list = new AgentList();
    for (AgentInfo a : first) list.add(a);
    return list;
  }

  private static boolean isRowOrColumn(Object v)
  {
    return v instanceof BCompGridRow || v instanceof BCompGridColumn;
  }
}
