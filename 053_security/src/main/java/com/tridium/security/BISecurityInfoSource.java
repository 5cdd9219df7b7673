package com.tridium.security;

import javax.baja.sys.BInterface;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A component that uses a keystore alias and says so through its security info.
 */
public interface BISecurityInfoSource
  extends BInterface
{
  BSecurityInfo getSecurityInfo();

  Type TYPE = Sys.loadType(BISecurityInfoSource.class);
}
