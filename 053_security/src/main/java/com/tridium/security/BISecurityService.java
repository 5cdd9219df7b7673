package com.tridium.security;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The service that components register with to record which certificate aliases they use.
 */
public interface BISecurityService
  extends BInterface
{
  void register(BISecurityInfoSource component);

  void unregister(BISecurityInfoSource component);

  Type TYPE = Sys.loadType(BISecurityService.class);
}
