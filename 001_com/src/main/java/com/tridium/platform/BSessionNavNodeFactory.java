/*
 * Makes one instance of each registered concrete subtype for a daemon session; each instance keeps
 * that session and serves nav nodes through getNavNodes, which getNavNode searches by name.
 */
package com.tridium.platform;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.baja.nav.BINavNode;
import javax.baja.nre.util.Array;
import javax.baja.registry.TypeInfo;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.platform.daemon.BDaemonSession;

/**
 * BSessionNavNodeFactory makes the nav children of a daemon session. The factories are the
 * registered concrete types of this type; each gets the session when made.
 */
public abstract class BSessionNavNodeFactory
  extends BObject
{
  /**
   * Orders by nav name with String's natural order, which is case-sensitive, so "Zeta" comes
   * before "alpha".
   */
  public static final Comparator<BINavNode> NAV_NODE_COMPARATOR = Comparator.comparing(BINavNode::getNavName);

  public static BSessionNavNodeFactory[] makeFor(BDaemonSession session)
  {
    List<BSessionNavNodeFactory> l = new ArrayList<>();
    // Each call makes new instances, so factories from two calls share nothing but the session.
    for (TypeInfo t : Sys.getRegistry().getConcreteTypes(TYPE.getTypeInfo()))
    {
      BSessionNavNodeFactory f = (BSessionNavNodeFactory)t.getInstance();
      f.session = session;
      l.add(f);
    }
    return l.toArray(new BSessionNavNodeFactory[0]);
  }

  public BDaemonSession getSession() { return session; }

  public void connect() {}
  public void disconnect() {}
  public abstract Array<BINavNode> getNavNodes();

  public BSessionNavNode getNavNode(String navName)
  {
    for (BINavNode n : getNavNodes())
      if (n instanceof BSessionNavNode && n.getNavName().equals(navName)) return (BSessionNavNode)n;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSessionNavNodeFactory.class);

  private BDaemonSession session;
}
