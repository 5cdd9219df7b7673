// Stand-in for the host framework: a registered type that adds a request filter to each web context.
package com.tridium.web;

import java.util.Optional;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.Filter;

public abstract class BProfileFilterFactory extends BComponent
{
  /** Any registered factory may be used; this host keeps no list of refused ones. */
  public static boolean isProfileFilterFactoryAllowed(TypeInfo info) { return true; }

  public abstract Optional<Filter> makeFilter();
  public String getPathSpec() { return "/*"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProfileFilterFactory.class);
}
