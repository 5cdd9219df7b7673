/*
 * Holds one user's secret for the time-based token check as a single property typed as BPassword
 * rather than plain text. An unset secret stays BPassword.DEFAULT.
 */
package com.tridium.gauth;

import javax.baja.security.BPassword;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * A user's authenticator for the two-factor scheme: the user's base32 token secret.
 */
public class BGoogleAuthAuthenticator
  extends BStruct
{
  public static final Property secretKey = newProperty(0, BPassword.DEFAULT, null);

  public BPassword getSecretKey() { return (BPassword)get(secretKey); }
  public void setSecretKey(BPassword v) { set(secretKey, v, null); }

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGoogleAuthAuthenticator.class);
}
