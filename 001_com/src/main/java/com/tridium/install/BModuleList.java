/*
 * Holds installable modules as the child properties of a "modules" component that a subclass fills
 * in doInit; getInstallables runs init with the given listener and then collects those children.
 */
package com.tridium.install;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import com.tridium.install.installable.BModuleInstallable;
import com.tridium.platform.daemon.task.DaemonSessionTaskListener;

/**
 * BModuleList is a list of installable modules, one child of "modules" a module. A subclass
 * builds it in doInit.
 */
public abstract class BModuleList
  extends BComponent
{
  /**
   * Children that are not BModuleInstallable may sit here too; getInstallables skips them and
   * keeps the rest in property order.
   */
  public static final Property modules = newProperty(3, new BComponent(), null);

  public BComponent getModules() { return (BComponent)get(modules); }

  public boolean isLocalInstance() { return localInstance; }
  /**
   * Only stored and read here; nothing in this class acts on the flag.
   */
  public void setLocalInstance(boolean v) { localInstance = v; }

  public void reset() {}

  public void init(DaemonSessionTaskListener listener) { doInit(listener); }
  public abstract void doInit(DaemonSessionTaskListener listener);

  /** The modules of the list, built first when not yet built. */
  public Collection<BModuleInstallable> getInstallables(boolean all, DaemonSessionTaskListener listener)
  {
    // Runs init, and so doInit, on every call, so a subclass that must not rebuild has to check
    // for itself.
    init(listener);
    List<BModuleInstallable> l = new ArrayList<>();
    for (Property p : getModules().getPropertiesArray())
      if (getModules().get(p) instanceof BModuleInstallable) l.add((BModuleInstallable)getModules().get(p));
    return l;
  }

  public javax.baja.util.Lexicon getLexicon() { return javax.baja.util.Lexicon.make("platform"); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BModuleList.class);

  private boolean localInstance;
}
