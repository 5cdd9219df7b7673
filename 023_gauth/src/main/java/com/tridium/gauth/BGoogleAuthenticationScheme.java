package com.tridium.gauth;

import javax.baja.authn.BAuthenticationScheme;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The two-factor login scheme: the password (SCRAM), then a time-based token.
 */
public class BGoogleAuthenticationScheme
  extends BAuthenticationScheme
{
  public String getSchemeName() { return "GoogleAuthentication"; }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGoogleAuthenticationScheme.class);
}
