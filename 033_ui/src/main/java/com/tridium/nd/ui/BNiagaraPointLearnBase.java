/*
 * Holds one node of a navigation tree: a name, display name, ord and icon fixed at construction,
 * plus child nodes kept by name. toString gives the display name, so a list or tree widget shows
 * that rather than the name.
 */
package com.tridium.nd.ui;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.naming.BOrd;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BNiagaraPointLearnBase is a node of the tree of a remote station's networks,
 * folders and devices that the bql query builder offers as bases of a query.
 */
public class BNiagaraPointLearnBase
  extends BObject
{
  public BNiagaraPointLearnBase(String name, String navDisplayName, BOrd navOrd, BIcon icon)
  {
    this.name = name;
    this.navDisplayName = navDisplayName;
    this.navOrd = navOrd;
    this.icon = icon;
  }

  public String getNavName() { return name; }
  public String getNavDisplayName() { return navDisplayName; }
  public BOrd getNavOrd() { return navOrd; }
  public BIcon getIcon() { return icon; }

  /**
   * Children are keyed by nav name. Adding a second child with the same name replaces the first,
   * but the entry keeps its original place in the LinkedHashMap's insertion order.
   */
  public void addNavChild(BNiagaraPointLearnBase child) { children.put(child.getNavName(), child); }
  public BNiagaraPointLearnBase getNavChild(String name) { return children.get(name); }
  /**
   * Builds a fresh array on each call, in insertion order. When no child was added it is empty
   * rather than null.
   */
  public BNiagaraPointLearnBase[] getNavChildren() { return children.values().toArray(new BNiagaraPointLearnBase[0]); }

  public String toString() { return navDisplayName; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNiagaraPointLearnBase.class);

  private final String name;
  private final String navDisplayName;
  private final BOrd navOrd;
  private final BIcon icon;
  private final Map<String, BNiagaraPointLearnBase> children = new LinkedHashMap<>();
}
